package jp.co.nordalio.pos.common.model;

/**
 * BillingDiscountModel
 *
 *
 * 請求書割引情報モデル
 */
public class BillingDiscountModel {

	/** 表番号 */
	public String receiptNo;
	/** 連番 ※明細値引きの場合は、どの明細に該当しているかを依存さすための値。
	 * 伝票値引きの場合は、当面連番のみで一意と思われるので、値を持つ必要はなし。 */
	public Long seqNo;
	/** 値引きID */
	public Long discountId;
	/** 値引きマスタ.値引き分類区分 
	1=伝票値引き
	2=部門値引き
	3=明細値引き
	4=外部連動値引き
	5=即値引き*/
	public Integer calcType;
	/** 値引き金額 */
	public Integer amount;
	/** 計算済み値引き金額 */
	public Integer calcResultAmount;
	/** 値引き名 */
	public String discountName;

	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;
}
