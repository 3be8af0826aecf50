/*
 * Per-coupon settlement line: coupon id and name, with a boxed amount and count that may be null.
 */
package jp.co.nordalio.pos.common.model;

public class SettleAccountsCouponJsonModel extends JsonModel{

	public Long couponId;
	public String couponName;
	public Long amount;
	public Long count;
}
