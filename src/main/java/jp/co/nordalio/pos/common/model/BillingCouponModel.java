package jp.co.nordalio.pos.common.model;

/**
 * BillingCouponModel
 *
 * 請求書クーポン情報モデル
 */
public class BillingCouponModel {

	/** 表番号 */
	public String receiptNo;
	/** クーポンID */
	public Long couponId;
	/** クーポン番号 */
	public String couponNo;
	/** クーポン名 */
	public String couponName;
	/** 割引率 */
	public Integer discountRate;
	/** 割引金額 */
	public Integer discountAmount;

	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;
}
