package jp.co.nordalio.pos.common.model;

/**
 * Same fields as BillingCouponModel. The discount rate and discount amount are Integer and may
 * each be null.
 */
public class BillCouponModel {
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
