package jp.co.nordalio.pos.common.model;

/**
 * BillingDetailTaxModel
 *
 *
 * 請求書明細税情報モデル
 */
public class BillingDetailTaxModel {

	/** 表番号 */
	public String receiptNo;
	/** 連番 */
	public long seqNo;		// 連番
	public int taxUnitPrice;	// 単価
	public int taxSellPrice;	// 売価
	public Integer beforeTaxSellPrice;  /** 税抜き売価の割引後案 */
	public Integer beforeTaxPrice; /** 税抜価格　消費税額は別で計算 */
	/**
	 * taxPrice is a primitive int, so it reads 0 when unset, unlike the nullable beforeTax fields.
	 */
	public int taxPrice;
	public int discount_type;	// 0=金額.1=%

	public long 	registerDatetime;	// 登録日時
	public String 	registerUser;		// 登録者ID
}
