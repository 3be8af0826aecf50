/*
 * Serializable value object copying one payment line of a bill: the line number, the payment type
 * and method ids, the method name, the applied amount, the tendered money and the change code. Its
 * numeric fields are primitives, so an unset field reads as 0, and passing a null wrapper into a
 * setter throws on unboxing.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 支払明細(t_payment)の情報モデル
 * <p>
 * Carries the payments of the original bill into a cancel (PurchaseCancelModel); changeType is the
 * payment's paymentChangeType.
 */
public class PaymentDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 明細連番 */
    private int seqNo;

    /** 支払方法種別ID */
    private long paymentTypeId;

    /** 支払方法ID */
    private long paymentId;

    /** 支払方法名 */
    private String paymentName;

    /** 金額 */
    private int amount;

    /** 預り金額 */
    private int keep;

    /** 釣銭区分 */
    private int changeType;

    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public long getPaymentTypeId() {
        return paymentTypeId;
    }

    /**
     * With a primitive long, an id that was never set reads as 0 and cannot be null.
     */
    public void setPaymentTypeId(long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(long paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getKeep() {
        return keep;
    }

    public void setKeep(int keep) {
        this.keep = keep;
    }

    public int getChangeType() {
        return changeType;
    }

    public void setChangeType(int changeType) {
        this.changeType = changeType;
    }
}
