/*
 * Serializable value object for one coupon used on a bill: the receipt number, the coupon id,
 * number and name, the configured discount amount and rate, and the coupon discount. All numeric
 * fields are nullable wrappers, so an unset value reads back as null rather than 0.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 会計クーポン(t_coupon)の情報モデル
 * <p>
 * Carries a used coupon of the original bill into a cancel (PurchaseCancelModel) and into the
 * journal. couponDiscount is the amount printed on the journal.
 */
public class CouponDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** レシート番号 */
    private String receiptNo;

    /** クーポンID */
    private Long couponId;

    /** クーポン番号 */
    private String couponNo;

    /** クーポン名 */
    private String couponName;

    /** 割引額 */
    private Integer discountAmount;

    /** 割引率 */
    private Integer discountRate;

    /** クーポン値引額 */
    private Integer couponDiscount;

    /**
     * Has no getter here; the value still travels with the object when it is serialized, because
     * the field is not transient.
     */
    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Long getCouponId() {
        return couponId;
    }

    public void setCouponId(Long couponId) {
        this.couponId = couponId;
    }

    public String getCouponNo() {
        return couponNo;
    }

    public void setCouponNo(String couponNo) {
        this.couponNo = couponNo;
    }

    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public Integer getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(Integer discountAmount) {
        this.discountAmount = discountAmount;
    }

    public Integer getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(Integer discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * Kept apart from discountAmount and discountRate; unboxing a null value to int throws
     * NullPointerException.
     */
    public Integer getCouponDiscount() {
        return couponDiscount;
    }

    public void setCouponDiscount(Integer couponDiscount) {
        this.couponDiscount = couponDiscount;
    }
}
