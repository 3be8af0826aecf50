/*
 * Discount record with id, code and name plus audit columns; discountId and versionNo are boxed
 * and may be null, while delFlg defaults to 0.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class DiscountJsonModel {
    public Long discountId;
    public String discountCode;
    public String discountName;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
