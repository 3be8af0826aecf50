/*
 * Holds one coupon used on a receipt for ORMLite: the coupon's id, number and name with a discount
 * amount and rate. Setters fill a row before it is stored; registerDatetime can be set from a
 * Timestamp or from epoch milliseconds.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 会計クーポン
 *
 * Coupons used on a receipt. Columns take the field names, as BillCouponUpdateLogic writes them;
 * discountRate and couponId were added by the version 37 upgrade.
 */
@DatabaseTable(tableName = TCoupon.TABLE_NAME)
public class TCoupon {

    public static final String TABLE_NAME = "t_coupon";

    /**
     * The generated id is the only key; receiptNo has no unique constraint, so one receipt can
     * hold several coupon rows.
     */
    @DatabaseField(generatedId = true)
    protected Long id;

    @DatabaseField
    protected String receiptNo;

    /** 値引額 */
    @DatabaseField
    protected Integer discountAmount;

    /** 値引率 */
    @DatabaseField
    protected Integer discountRate;

    /**
     * couponId, discountAmount and discountRate are boxed types, so each can be null when a row
     * sets only some of them.
     */
    @DatabaseField
    protected Long couponId;

    @DatabaseField
    protected String couponNo;

    @DatabaseField
    protected String couponName;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected String registerUser;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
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

    /**
     * Stored as epoch milliseconds. Passing null clears the stored value.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        // Timestamp.getTime gives epoch milliseconds, so a Timestamp 1.5 seconds after the epoch
        // stores 1500.
        this.registerDatetime = (registerDatetime == null) ? null : registerDatetime.getTime();
    }

    /**
     * The long overload is boxed into the Long field and cannot store null; calling
     * setRegisterDatetime with a null literal picks the Timestamp overload instead.
     */
    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
