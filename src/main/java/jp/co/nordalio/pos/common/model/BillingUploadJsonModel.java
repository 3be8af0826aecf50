package jp.co.nordalio.pos.common.model;

import java.util.Date;
import java.util.List;

/**
 * BillingUpload JsonModel
 *
 * 請求書一括アップロード用モデル
 */
public class BillingUploadJsonModel{

	/** 登録エンティティ　レジ、従業員等識別用 */
	public Long registerId;

	/** 前回アップロード実行日時 */
	public Date beforeUploadDate;

	/** 請求書リスト*/
	public List<BillingModel> list;
}
