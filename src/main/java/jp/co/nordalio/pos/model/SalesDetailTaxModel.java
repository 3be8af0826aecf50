/*
 * Builds one tax line from a ReducedTaxReceiptModel, copying its rate and name and then choosing
 * which amounts to use. With no TaxType it uses the plain price and tax fields. With IN_TAX it
 * uses the inclusive bucket, and with any other type, null included, it uses the exclusive bucket.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.constant.TaxType;

/**
 * 軽減税率マスタを参照して、品目別に計算した税情報を持つクラス
 */
public class SalesDetailTaxModel {
    /**計算方法区分*/
    private TaxType type;
    /**税率 */
    private int taxRate;
    /**名称 */
    private String taxName;
    /**税金合計 */
    private long taxAmount;
    /**税抜き合計 */
    private long SalesAmount;
    /**合計 */
    private long totalPrice;

    /**
     * Type stays null. Total is price without tax plus tax, so 1000 and 80 give 1080. A null
     * taxRate or tax throws a NullPointerException when it is unboxed.
     */
    public SalesDetailTaxModel(ReducedTaxReceiptModel reducedTaxReceiptModel) {
        this.type = null;
        this.taxRate = reducedTaxReceiptModel.getTaxRate();
        this.taxName = reducedTaxReceiptModel.getTaxName();
        this.taxAmount = reducedTaxReceiptModel.getTax();
        this.SalesAmount = reducedTaxReceiptModel.getPriceWithoutTax();
        this.totalPrice = reducedTaxReceiptModel.getPriceWithoutTax() + reducedTaxReceiptModel.getTax();
    }

    public SalesDetailTaxModel(ReducedTaxReceiptModel reducedTaxReceiptModel, TaxType taxType) {
        this.type = taxType;
        this.taxRate = reducedTaxReceiptModel.getTaxRate();
        this.taxName = reducedTaxReceiptModel.getTaxName();
        // Inclusive total is sales plus tax, so salesInTax 1000 and inTax 100 give 1100.
        if (taxType == TaxType.IN_TAX) {
            this.taxAmount = reducedTaxReceiptModel.getInTax();
            this.SalesAmount = reducedTaxReceiptModel.getSalesInTax();
            this.totalPrice = reducedTaxReceiptModel.getSalesInTax() + reducedTaxReceiptModel.getInTax();
        } else {
            this.taxAmount = reducedTaxReceiptModel.getOutTax();
            this.SalesAmount = reducedTaxReceiptModel.getSalesOutTax();
            // In the exclusive branch the total is salesOutTax alone and outTax is not added, so
            // 1000 and 80 give 1000.
            this.totalPrice = reducedTaxReceiptModel.getSalesOutTax();
        }
    }

    public TaxType getType() {
        return type;
    }

    public void setType(TaxType type) {
        this.type = type;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public long getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(long taxAmount) {
        this.taxAmount = taxAmount;
    }

    public long getSalesAmount() {
        return SalesAmount;
    }

    /**
     * Writes the capitalised field SalesAmount that getSalesAmount returns.
     */
    public void setSalesAmount(long salesAmount) {
        SalesAmount = salesAmount;
    }

    public long getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(long totalPrice) {
        this.totalPrice = totalPrice;
    }
}
