package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 支払方法(細分類)のモデルクラス
 * <p>
 * One entry of PaymentTypeModel.paymentList, built from the payment master, and one paid row of
 * the journal (keep is the tendered money, amount the part applied to the bill).
 */
public class PaymentModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 支払方法ID */
    private Long paymentId;

    /** 支払方法名 */
    private String paymentName;

    /** 支払方法種別名 */
    private String paymentTypeName;

    /** 現金区分 */
    private int cashType;

    /** 釣銭区分 */
    private int paymentChangeType;

    /** 金額 */
    private int amount;

    /** 預り金額 */
    private int keep;

    public Long getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public void setPaymentName(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public void setPaymentTypeName(String paymentTypeName) {
        this.paymentTypeName = paymentTypeName;
    }

    public int getCashType() {
        return cashType;
    }

    public void setCashType(int cashType) {
        this.cashType = cashType;
    }

    public int getPaymentChangeType() {
        return paymentChangeType;
    }

    public void setPaymentChangeType(int paymentChangeType) {
        this.paymentChangeType = paymentChangeType;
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
}
