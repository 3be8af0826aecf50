/*
 * Maps one payment line of a receipt in t_payment through ORMLite: the payment type and method
 * ids, the applied and tendered amounts, the change code, an adjustment value and the method name.
 * Rows have a generated id but stay unique per receipt and line number. The register time is
 * stored as Long epoch milliseconds and can be set from a Timestamp or a long.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 会計支払情報
 *
 * One row per payment of a receipt. No columnName is given, so each column takes its field's
 * name; BillPaymentUpdateLogic writes rows by these names.
 */
@DatabaseTable(tableName = TPayment.TABLE_NAME)
public class TPayment {

    public static final String TABLE_NAME = "t_payment";

    /**
     * Generated surrogate key, and the entity exposes no accessor for it.
     */
    @DatabaseField(generatedId = true)
    protected Long id;

    /**
     * receiptNo and seqNo together form one unique constraint: one row per payment line of a
     * receipt.
     */
    @DatabaseField(uniqueCombo = true)
    protected String receiptNo;

    /**
     * With receiptNo, it forms the unique pair: ("A", 1) and ("A", 2) can coexist, but a second
     * ("A", 1) is rejected by the database when it is inserted.
     */
    @DatabaseField(uniqueCombo = true)
    protected Integer seqNo;

    /** 支払種別ID */
    @DatabaseField
    protected Long paymentTypeId;

    /** 支払方法ID */
    @DatabaseField
    protected Long paymentId;

    /** 充当金額 */
    @DatabaseField
    protected Integer amount;

    /** 預り金額 */
    @DatabaseField
    protected Integer keep;

    /** 釣銭区分 */
    @DatabaseField
    protected Integer paymentChangeType;

    @DatabaseField
    protected Integer adjustment;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected String registerUser;

    /** 支払方法名 */
    @DatabaseField
    protected String paymentName;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getKeep() {
        return keep;
    }

    public void setKeep(Integer keep) {
        this.keep = keep;
    }

    public Integer getPaymentChangeType() {
        return paymentChangeType;
    }

    public void setPaymentChangeType(Integer paymentChangeType) {
        this.paymentChangeType = paymentChangeType;
    }

    public Integer getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(Integer adjustment) {
        this.adjustment = adjustment;
    }

    /**
     * Stored as epoch milliseconds. Passing null clears the stored value.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        // Unwraps through getTime(); a null argument stores null and clears any earlier value.
        this.registerDatetime = (registerDatetime == null) ? null : registerDatetime.getTime();
    }

    /**
     * Autoboxes the primitive, so this overload can never store null.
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

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }
}
