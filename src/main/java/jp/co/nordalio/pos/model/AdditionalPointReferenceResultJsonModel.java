/*
 * JSON result carrying a point total and a coupon discount total.
 */
package jp.co.nordalio.pos.model;

public class AdditionalPointReferenceResultJsonModel extends ResultJsonModel{

	/**OMNI連携 獲得ポイント数(総ポイント数) **/
	public Integer point;
	/**OMNI連携 全てのクーポンの割引額合計 **/
	public Integer coupon_discount;

}
