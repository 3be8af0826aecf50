package jp.co.nordalio.pos.common.model.om;

import java.util.Date;
import java.util.List;

/**
 * Header record for one receipt, with detail rows in list. All ids are primitive, so unset ids
 * read as 0. registerDatetime is a primitive long, while addDatetime is a Date.
 */
public class OmGreenCampaignAddModel {
	public long shopId;						// 【店舗ID】
	public String shopCode;					// 【店舗コード】
	public String shopName;					// 【店舗名】
	public Date shopOpenDate;				// 【店舗出店日】
	public String omShopCode;				// 【OM店舗コード】
	public long registerId;					// 【端末ID】
	public String registerNo;				// 【端末番号】
	public long employeeId;					// 【担当者ID】
	public String employeeCode;				// 【担当者コード】
	public String employeeName;				// 【担当者名】
	public Date addDatetime;				// 【連携日時】

	public String receiptNo;				// 【伝票No】
	public String relatedReceiptNo;			// 【参照伝票No】
	public String transactionNo;			// 【トランザクションNo】
	public String transactionKey;			// 【トランザクションキー】
	public String custCardNo;				// 【会員カードNo】
	public int rankId;						// 【ランクID】
	public int addType;							// 【付与区分】
	public int totalCount;					// 【総買い上げ品数】
	public int totalPoint;					// 【総買い上げポイント】
	public int totalOwnPoint;				// 【総初期ポイント】
	public int totalAddPoint;				// 【総ポイント数】

	public int pointLimitDate;				// 【基準日数】
	public long registerDatetime;			// 【登録日時】
	public String registerUser;				// 【登録ユーザーID】

	public List<OmGreenCampaignDetailAddModel> list;	// 【詳細データ】
}
