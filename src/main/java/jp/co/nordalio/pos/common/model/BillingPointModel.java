package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * BillingPointModel
 *
 *
 * 請求書ポイント情報モデル
 */
public class BillingPointModel {

	public String receiptNo; // 表番号
	public Long custId; /** 顧客ID */
	public String custCardNo; /** カード番号 */
	public Integer seqNo; /** 連番 */
	public Integer point; /** ポイント */
	public Integer updateType;	/** 更新種別 0:加算 1:減算 */

	/**
	 * registerDatetime is a Timestamp here, while most sibling bill models store it as Long.
	 */
	public Timestamp registerDatetime;	// 登録日時
	public String registerUser;		// 登録者ID

}
