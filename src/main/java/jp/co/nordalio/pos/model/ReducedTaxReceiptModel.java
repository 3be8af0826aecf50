/*
 * Mutable per-tax-rate holder for receipt figures, filled through setters and read back by getters
 * with no logic of its own. It keeps inclusive-tax and exclusive-tax sales and tax in separate
 * buckets, plus non-taxable amounts, subtotal discount and point discount, all starting at zero.
 * Rate, tax, total and id use wrapper types and start as null until set. SalesDetailTaxModel reads
 * one of these to build a single tax line, choosing the inclusive figures, the exclusive figures
 * or the plain price and tax fields.
 */
package jp.co.nordalio.pos.model;

/**
 * POS複数税対応
 *
 * 軽減税率対応した品目ごとの税情報を保持するModel
 *
 */
public class ReducedTaxReceiptModel {
    /** 軽減税率マスタID */
    private Long reducedTaxId;
    /** 非課税記号 */
    private String symbol;
    /** 名称 */
    private String taxName;
    /** 計算方法区分 */
    private int taxType;
    /** 税率 */
    private Integer taxRate;
    /** 税抜金額 */
    private long priceWithoutTax;
    /** 合計金額 */
    private Long totalPrice;
    /** 税金額 */
    private Integer tax;
    /** 内税売上金額 */
    private long salesInTax = 0L;
    /** 内税金額 */
    private int inTax = 0;
    /** 外税売上金額 */
    private long salesOutTax = 0L;
    /** 外税金額 */
    private int outTax = 0;
    /** 非課税金額 */
    private int excludeSalesAmount = 0;
    /** 非課税通過金額 */
    private int excludeTaxAmount = 0;
    /** 軽減税率マスタの軽減税率であるか */
    private boolean defaultTaxFlg;
    /** 小計割引(税込) */
    private int subtotalDiscount = 0;
    /** ポイント割引 */
    private int pointDiscount = 0;

    /**
     * Leaves reducedTaxId, taxRate, totalPrice, tax and symbol null, and every counter at zero.
     */
    public ReducedTaxReceiptModel() {
    }

    public ReducedTaxReceiptModel(Long reducedTaxId){
        this.reducedTaxId = reducedTaxId;
    }


    public void setReducedTaxId(Long taxId){
        this.reducedTaxId = taxId;
    }
    public Long getReducedTaxId(){
        return reducedTaxId;
    }

    public void setSymbol(String symbol){
        this.symbol = symbol;
    }
    public String getSymbol(){
        return symbol;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }
    public String getTaxName(){
        return taxName;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    /**
     * Boxes a primitive field, so the result is never null and is 0 until set.
     */
    public Integer getTaxType() {
        return taxType;
    }

    /**
     * May hold null, but SalesDetailTaxModel unboxes this value into an int, so it must be set
     * before one of those is built.
     */
    public void setTaxRate(Integer taxRate){
        this.taxRate = taxRate;
    }
    public Integer getTaxRate(){
        return taxRate;
    }

    public void setPriceWithoutTax(long priceWithoutTax){
        this.priceWithoutTax = priceWithoutTax;
    }
    public long getPriceWithoutTax(){
        return priceWithoutTax;
    }

    public void setTotalPrice(Long totalPrice){
        this.totalPrice = totalPrice;
    }
    public Long getTotalPrice() { return totalPrice; }

    /**
     * Nullable here, yet the single-argument SalesDetailTaxModel constructor unboxes it, so a null
     * tax fails there with a NullPointerException.
     */
    public void setTax(Integer tax) { this.tax = tax; }
    public Integer getTax(){
        return tax;
    }

    public long getSalesInTax() {
        return salesInTax;
    }

    public void setSalesInTax(long salesInTax) {
        this.salesInTax = salesInTax;
    }

    /**
     * Inclusive-tax amount that SalesDetailTaxModel adds to salesInTax to get an inclusive total.
     */
    public void setInTax(int inTax){
        this.inTax = inTax;
    }
    public int getInTax(){
        return inTax;
    }

    public long getSalesOutTax() {
        return salesOutTax;
    }

    public void setSalesOutTax(long salesOutTax) {
        this.salesOutTax = salesOutTax;
    }

    /**
     * The Integer argument is unboxed into an int field, so passing null throws a
     * NullPointerException.
     */
    public void setOutTax(Integer outTax){
        this.outTax = outTax;
    }
    public Integer getOutTax(){
        return outTax;
    }

    public int getExcludeSalesAmount() {
        return excludeSalesAmount;
    }

    public void setExcludeSalesAmount(int excludeSalesAmount) {
        this.excludeSalesAmount = excludeSalesAmount;
    }

    public int getExcludeTaxAmount() {
        return excludeTaxAmount;
    }

    public void setExcludeTaxAmount(int excludeTaxAmount) {
        this.excludeTaxAmount = excludeTaxAmount;
    }

    /**
     * True when the rate came from the reduced-tax master itself; false by default.
     */
    public boolean isDefaultTaxFlg() {
        return defaultTaxFlg;
    }

    public void setDefaultTaxFlg(boolean defaultTaxFlg) {
        this.defaultTaxFlg = defaultTaxFlg;
    }

    public int getSubtotalDiscount() {
        return subtotalDiscount;
    }

    public void setSubtotalDiscount(int subtotalDiscount) {
        this.subtotalDiscount = subtotalDiscount;
    }

    public int getPointDiscount() {
        return pointDiscount;
    }

    public void setPointDiscount(int pointDiscount) {
        this.pointDiscount = pointDiscount;
    }

}
