/*
 * Gathers what a point-detail receipt needs: the member, the receipt number, total and tax
 * amounts, points added and used, and whether billing has finished. Total and tax arrive as text
 * and are parsed to int when set, while all other values are stored as given.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.common.util.CommaUtil;

/**
 * ポイント明細レシートの情報を保持するモデルクラスです。
 */
public class OmPointDetailReceiptModel implements Serializable {

    private static final long serialVersionUID = 1L;

    // 会員情報
    private CustomerModel model;

    /**
     * Receipt number; null until setReceiptNo is called.
     */
    private String receiptNo;

    /**
     * Total amount stored as an int despite the name; it is filled from text by setTotalText.
     */
    private int totalText;

    /**
     * Tax amount, filled from text by setTax.
     */
    private int tax;

    // 追加ポイント
    private int addPoint = 0;
    // 使用ポイント
    private int usePoint = 0;

    // 会計処理フラグ
    private boolean billingEnd = false;

    /**
     * 会員情報を取得します。
     * 
     * @return 会員情報
     */
    public CustomerModel getCustomerModel() {
        return model;
    }

    /**
     * 会員情報を設定します。
     * 
     * @param model
     *            会員情報
     */
    public void setCustomerModel(CustomerModel model) {
        this.model = model;
    }

    public int getTotalText() {
        return totalText;
    }

    public void setTotalText(String totalText) {
        // The text is parsed with CommaUtil.intValue, so the setter takes a String while the
        // getter returns the parsed int.
        this.totalText = CommaUtil.intValue(totalText);
    }

    public int getTax() {
        return tax;
    }

    public void setTax(String tax) {
        // Same parsing as setTotalText, applied to the tax text.
        this.tax = CommaUtil.intValue(tax);
    }

    /**
     * 追加ポイントを取得します。
     * 
     * @return 追加ポイント
     */
    public int getAddPoint() {
        return addPoint;
    }

    /**
     * 追加ポイントを設定します。
     * 
     * @param addPoint
     *            追加ポイント
     */
    public void setAddPoint(int addPoint) {
        this.addPoint = addPoint;
    }

    /**
     * 使用ポイントを取得します。
     * 
     * @return 使用ポイント
     */
    public int getUsePoint() {
        return usePoint;
    }

    /**
     * 使用ポイントを設定します。
     * 
     * @param usePoint
     *            使用ポイント
     */
    public void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
    }

    /**
     * 会計処理済フラグを取得します。
     * 
     * @return 会計処理済フラグ
     */
    public boolean getBillingEnd() {
        // Starts false and becomes true only through setBillingEnd.
        return billingEnd;
    }

    /**
     * 会計処理済フラグを設定します。
     * 
     * @param billingEnd
     *            会計処理済フラグ
     */
    public void setBillingEnd(boolean billingEnd) {
        this.billingEnd = billingEnd;
    }

    /**
     * レシート番号を取得します。
     * 
     * @return レシート番号
     */
    public String getReceiptNo() {
        return receiptNo;
    }

    /**
     * レシート番号を設定します。
     * 
     * @param receiptNo
     *            レシート番号
     */
    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

}
