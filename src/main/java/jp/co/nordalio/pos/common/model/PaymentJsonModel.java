/*
 * Payment method record with its payment type id, name, sort order, cash and change types, plus
 * audit columns; it has no logic.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class PaymentJsonModel {
    public Long paymentId;
    public Long paymentTypeId;
    public String paymentName;
    public int sortNo;
    public int cashType;
    public int paymentChangeType;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
