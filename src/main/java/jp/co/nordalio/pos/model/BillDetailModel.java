/*
 * Serializable value object for one bill line as shown in transaction lookup and the journal,
 * carrying the product, quantity, price forms, discount, tax data and reduced-tax symbol. Through
 * AmcApiModel, getJanCode, getApiPrice and getProductNum expose the JAN code, sellAmount and
 * itemCount to whatever builds the AMC request. Most fields are primitive ints that default to 0,
 * while taxRate and reducedTaxId are nullable wrappers.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 伝票明細(取引照会・ジャーナル)のモデルクラス
 * <p>
 * For the AMC QR request each unit is sent at sellAmount, which the bill detail screen sets to the
 * sell amount per unit.
 */
public class BillDetailModel implements Serializable, AmcApiModel {

    /**
     * A fixed serial version keeps serialized instances readable across builds as long as the
     * field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 商品名 */
    private String productName;

    /** JANコード */
    private String janCode;

    /** 個数 */
    private int itemCount;

    /** 金額 */
    private int price;

    /** 単価 */
    private int unitPrice;

    /** 税込単価 */
    private int unitPriceWithInTax;

    /** 販売金額 */
    private int sellAmount;

    /** 値引き金額 */
    private int discountAmount;

    /** 値引き名称 */
    private String discountName;

    /** 値引き区分 */
    private int discountType;

    /** 税区分 */
    private int taxType;

    /** 税率 */
    private Integer taxRate;

    /** 1個あたりの税額 */
    private int taxSellPrice;

    /** 軽減税率ID */
    private Long reducedTaxId;

    /** 軽減税率記号 */
    private String symbol;

    @Override
    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    /**
     * Returns sellAmount, not price, unitPrice or unitPriceWithInTax; a line with itemCount 3 and
     * sellAmount 100 reports 100 here and 3 from getProductNum.
     */
    @Override
    public int getApiPrice() {
        return sellAmount;
    }

    /**
     * Returns the same value as getItemCount, under the interface's name.
     */
    @Override
    public int getProductNum() {
        return itemCount;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getUnitPriceWithInTax() {
        return unitPriceWithInTax;
    }

    public void setUnitPriceWithInTax(int unitPriceWithInTax) {
        this.unitPriceWithInTax = unitPriceWithInTax;
    }

    public int getSellAmount() {
        return sellAmount;
    }

    public void setSellAmount(int sellAmount) {
        this.sellAmount = sellAmount;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    /**
     * Nullable, unlike taxType: null means no rate was set, which is different from a rate of 0.
     */
    public Integer getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Integer taxRate) {
        this.taxRate = taxRate;
    }

    public void setTaxSellPrice(int taxSellPrice) {
        this.taxSellPrice = taxSellPrice;
    }

    public Long getReducedTaxId() {
        return reducedTaxId;
    }

    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
