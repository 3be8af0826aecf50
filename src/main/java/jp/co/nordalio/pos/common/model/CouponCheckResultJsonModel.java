/*
 * Carries the outcome of a coupon check, adding shop name, shop code and receipt date to the
 * inherited result fields.
 */
package jp.co.nordalio.pos.common.model;

public class CouponCheckResultJsonModel extends ResultJsonModel {
    public String shopName;
    public String shopCode;
    public String receiptDate;
}
