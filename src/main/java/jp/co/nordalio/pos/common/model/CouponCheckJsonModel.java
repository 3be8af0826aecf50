package jp.co.nordalio.pos.common.model;

/**
 * Coupon Check JsonModel
 *
 * クーポンcheck Jsonモデル
 */
public class CouponCheckJsonModel extends JsonModel {

	public String couponCode; /** クーポンコード */
	public String cardNo; /** カード番号 */
	/**
	 * As a primitive boolean it is false when unset, meaning payment.
	 */
	public boolean isReturn; /** True:払戻 False:支払い */

}
