/*
 * Plain data holder for one coupon record: identifiers, validity dates, type, price, minimum
 * amount and flags, with no logic of its own.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;

public class CouponJsonModel {
    public long couponId;
    public String couponCode;
    public String couponName;
    public Date startDate;
    public Date endDate;
    public int couponType;
    public int price;
    public int couponMinimumAmount;
    public int commonFlg;
    public int limitFlg;

    /**
     * Audit columns; versionNo is a primitive long and delFlg an int, so both read 0 when unset
     * rather than null.
     */
    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public long versionNo;
    public int delFlg;
}
