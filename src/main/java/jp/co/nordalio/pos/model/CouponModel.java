package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.entity.MCoupon;

/**
 * 会計で利用するクーポンのモデルクラス
 * <p>
 * The snake_case names match the coupon_list rows of the customer API (read by Gson).
 */
public class CouponModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** クーポン種別：割引率 */
    private static final int COUPON_TYPE_RATE = 2;

    /** クーポンID */
    private Long coupon_id;

    /** クーポン番号 */
    private String coupon_no;

    /** クーポン名 */
    private String coupon_name;

    /** 割引額 */
    private int coupon_discount;

    /** 割引率 */
    private int coupon_discount_rate;

    public CouponModel() {
    }

    /**
     * クーポンマスタから生成する
     * <p>
     * The master price is the discount amount; for a rate coupon (type 2) it is the rate, and the
     * caller recomputes coupon_discount from the total.
     * @param coupon クーポンマスタ
     */
    public CouponModel(MCoupon coupon) {
        this.coupon_id = coupon.getCouponId();
        this.coupon_no = coupon.getCouponCode();
        this.coupon_name = coupon.getCouponName();
        this.coupon_discount = coupon.getPrice();
        this.coupon_discount_rate = coupon.getCouponType() == COUPON_TYPE_RATE ? coupon.getPrice() : 0;
    }

    public Long getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(Long coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getCoupon_no() {
        return coupon_no;
    }

    public void setCoupon_no(String coupon_no) {
        this.coupon_no = coupon_no;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public int getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(int coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public int getCoupon_discount_rate() {
        return coupon_discount_rate;
    }

    public void setCoupon_discount_rate(int coupon_discount_rate) {
        this.coupon_discount_rate = coupon_discount_rate;
    }
}
