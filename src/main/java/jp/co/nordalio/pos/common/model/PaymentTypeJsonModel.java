/*
 * Payment type record with name, sort order, securities flag and receipt print type plus audit
 * columns; the int fields default to 0.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class PaymentTypeJsonModel {
    public Long paymentTypeId;
    public String paymentTypeName;
    public int sortNo;
    public int securitiesFlg;
    public int receiptPrintDiscreteType;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int delFlg;
}
