/*
 * List wrapper binding JsonListModel to CouponJsonModel elements; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class CouponListJsonModel extends JsonListModel<CouponJsonModel> {
}
