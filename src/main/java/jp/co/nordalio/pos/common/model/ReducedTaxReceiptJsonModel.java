/*
 * Per-rate tax summary row for a receipt, holding rate details plus computed tax amounts and sales
 * split into inclusive and exclusive parts. Fields are public and also wrapped by getters and
 * setters, so both access paths read the same state. Inclusive and exclusive tax and sales start
 * at 0, while tax, priceWithoutTax and totalPrice stay null until set.
 */
package jp.co.nordalio.pos.common.model;

public class ReducedTaxReceiptJsonModel extends JsonModel {
    // 軽減税率リストID（内部で持ってるID）
    public Long reducedTaxId;
    // 軽減対象記号
    public String symbol;
    // 軽減税率名
    public String taxName;
    // 税種別（内税や外税）
    public int taxType;
    // 税率
    public Integer taxRate;
    // 税額　計算済み
    public Integer tax;

    // 内税税金　計算済み
    public Integer inTax = 0;
    /**
     * inSales and outSales are primitive long and cannot be null, unlike the boxed tax amounts
     * beside them.
     */
    public long inSales = 0;

    // 外税税金　計算済み
    public Integer outTax = 0;
    public long outSales = 0;

    // 税抜き対象金額
    public Long priceWithoutTax;
    // 税込み対象金額
    public Long totalPrice;

    public ReducedTaxReceiptJsonModel() {
    }
    
    /**
     * Sets only the id; every other field keeps its default.
     */
    public ReducedTaxReceiptJsonModel(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }

    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }
    public Long getReducedTaxId() {
        return reducedTaxId;
    }
    
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    
    public String getSymbol() {
        return symbol;
    }
    
    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }
    
    /**
     * Returns the primitive int boxed as Integer, so the result is never null even though the type
     * allows it.
     */
    public Integer getTaxType() {
        return taxType;
    }
    
    public void setTaxRate(Integer taxRate) {
        this.taxRate = taxRate;
    }
    
    public Integer getTaxRate() {
        return taxRate;
    }
    
    public void setPriceWithoutTax(Long priceWithoutTax) {
        this.priceWithoutTax = priceWithoutTax;
    }
    
    public Long getPriceWithoutTax() {
        return priceWithoutTax;
    }
    
    /**
     * The parameter is named priceWithTax, but its value is stored in totalPrice.
     */
    public void setTotalPrice(Long priceWithTax) {
        this.totalPrice = priceWithTax;
    }
    
    public Long getTotalPrice() {
        return totalPrice;
    }

    public void setTax(Integer tax) {
        this.tax = tax;
    }
    
    public Integer getTax() {
        return tax;
    }

    public void setInTax(Integer inTax) {
        this.inTax = inTax;
    }
    
    public Integer getInTax() {
        return inTax;
    }
    
    public long getInSales() {
        return inSales;
    }
    
    public void setInSales(long inSales) {
        this.inSales = inSales;
    }
    
    public long getOutSales() {
        return outSales;
    }
    
    public void setOutSales(long outSales) {
        this.outSales = outSales;
    }

    public void setOutTax(Integer outTax) {
        this.outTax = outTax;
    }
    
    public Integer getOutTax() {
        return outTax;
    }
    
    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }
    
    public String getTaxName() {
        return taxName;
    }

}
