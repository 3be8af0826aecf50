/*
 * Gathers the arguments for the payment-method list panel: the bill type, the candidate payment
 * types, the tax-included target amount and the total settlement count. The constructor builds its
 * own list from the given types, and setters can replace any value afterwards.
 */
package jp.co.nordalio.pos.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.constant.PosBillType;

/**
 * 支払い方法リストパネル 引数用クラス
 */
public class PaymentSelectModel {
    private List<PaymentTypeModel> paymentTypeList = new ArrayList<>();// 支払方法詳細
    private PosBillType billType;// 精算時の支払い区分
    private long amount;// 対象金額(税込)
    private int total;// 精算回数の合計

    /**
     * detailModels must be non-null; each entry is passed through the PaymentTypeModel constructor
     * before it is added to this object's own list.
     */
    public PaymentSelectModel(PosBillType billType, List<PaymentTypeModel> detailModels, int amount, int total) {

        this.billType = billType;
        for (PaymentTypeModel model : detailModels) {

            // The copy goes into a list owned by this object, so adding to or removing from the
            // caller's list later does not change paymentTypeList.
            this.paymentTypeList.add(new PaymentTypeModel(model));
        }
        // The int amount is widened into the long field; for example 1500 is stored as 1500L.
        this.amount = amount;
        this.total = total;
    }

    /**
     * ゲッター:支払方法詳細
     */
    public List<PaymentTypeModel> getPaymentTypeList() {
        return paymentTypeList;
    }

    /**
     * セッター:支払方法詳細
     */
    public void setPaymentTypeList(List<PaymentTypeModel> paymentTypeList) {
        // Stores the given list directly, with no per-entry copy as in the constructor.
        this.paymentTypeList = paymentTypeList;
    }

    /**
     * ゲッター:対象金額(税込)
     */
    public long getAmount() {
        return amount;
    }

    /**
     * セッター:対象金額(税込)
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    /**
     * ゲッター:精算回数の合計
     */
    public int getTotal() {
        return total;
    }

    /**
     * セッター:精算回数の合計
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * ゲッター:精算時の支払い区分
     */
    public PosBillType getBillType() {
        return billType;
    }

    /**
     * セッター:精算時の支払い区分
     */
    public void setBillType(PosBillType billType) {
        this.billType = billType;
    }

}
