/*
 * Serializable holder for one detail line's tax figures: sequence number, discount type,
 * tax-inclusive and tax-exclusive sell prices, tax amount, tax-exclusive subtotal and
 * tax-inclusive unit price. It computes and checks nothing, so whoever fills it must keep the
 * amounts consistent with each other.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * Fields are protected, so subclasses and classes in the same package can read and write them
 * directly without the accessors.
 */
public class DetailTaxModel implements Serializable {

    /**
     * シーケンス番号
     */
    protected long seqNo;

    /**
     * 値引種別
     */
    protected int discountType;

    /* 税込売単価 */
    protected int taxSellPrice;

    /**
     * 税額
     */
    protected int taxPrice;

    /**
     * 税抜売単価
     */
    protected int beforeTaxSellPrice;

    /**
     * 税抜小計
     */
    protected int beforeTaxPrice;

    /**
     * 税込単価
     */
    protected int taxUnitPrice;

    /**
     * The sequence number is a long, while every amount is an int.
     */
    public long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(long seqNo) {
        this.seqNo = seqNo;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getTaxSellPrice() {
        return taxSellPrice;
    }

    public void setTaxSellPrice(int taxSellPrice) {
        this.taxSellPrice = taxSellPrice;
    }

    public int getTaxPrice() {
        return taxPrice;
    }

    public void setTaxPrice(int taxPrice) {
        this.taxPrice = taxPrice;
    }

    public int getBeforeTaxSellPrice() {
        return beforeTaxSellPrice;
    }

    public void setBeforeTaxSellPrice(int beforeTaxSellPrice) {
        this.beforeTaxSellPrice = beforeTaxSellPrice;
    }

    public int getBeforeTaxPrice() {
        return beforeTaxPrice;
    }

    public void setBeforeTaxPrice(int beforeTaxPrice) {
        this.beforeTaxPrice = beforeTaxPrice;
    }

    public int getTaxUnitPrice() {
        return taxUnitPrice;
    }

    public void setTaxUnitPrice(int taxUnitPrice) {
        this.taxUnitPrice = taxUnitPrice;
    }

}
