package jp.co.nordalio.pos.model;

/**
 * 購入結果モデル。
 */
public class PurchaseResultModel {

    /** 商品合計金額（本体のみ） */
    public int subTotal;

    /** 商品合計金額（消費税） */
    public int subtotalTax;

    /** 商品合計数 */
    public int totalNum;

    /** 内税込み合計金額 */
    public int totalPriceWithTax;

    /** 課税対象値引金額 */
    public int discountPossible;

    /** 非課税対象値引金額 */
    public int discountImpossible;

    /** 値引き額 */
    public int discount;

    /** 値引き金額(消費税分) */
    public int discountTax;

    /** 合計の消費税 */
    public int totalTax;

    /** 非課税額 */
    public int taxFreeAmount;

    /** 値引き前の内税込み合計金額 */
    public int taxInAmountBeforeDiscount;

    /** 内税対象値引金額 */
    public int taxInAmount;

    /** 外税対象値引金額 */
    public int taxOutAmount;

    /** 内税当て価格値引金額 */
    public int taxInPriceAmount;

    /** 外税当て価格値引金額 */
    public int taxOutPriceAmount;

    /**
     * totalPriceWithTaxを取得します。
     * @return totalPriceWithTax
     */
    public int getTotalPriceWithTax() {
        // The fields are public, so code can bypass these accessors. Both paths always see the
        // same value because nothing here transforms it.
        return totalPriceWithTax;
    }

    /**
     * totalPriceWithTaxを設定します。
     * @param totalPriceWithTax totalPriceWithTax
     */
    public void setTotalPriceWithTax(int totalPriceWithTax) {
        this.totalPriceWithTax = totalPriceWithTax;
    }

    /**
     * totalTaxを取得します。
     * @return totalTax
     */
    public int getTotalTax() {
        return totalTax;
    }

    /**
     * totalTaxを設定します。
     * @param totalTax totalTax
     */
    public void setTotalTax(int totalTax) {
        this.totalTax = totalTax;
    }

    /**
     * totalNumを取得します。
     * @return totalNum
     */
    public int getTotalNum() {
        return totalNum;
    }

    /**
     * totalNumを設定します。
     * @param totalNum totalNum
     */
    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    /**
     * discountを取得します。
     * @return discount
     */
    public int getDiscount() {
        // The discount and its tax portion are kept in separate fields. Nothing here adds them
        // together or derives one from the other.
        return discount;
    }

    /**
     * discountを設定します。
     * @param discount discount
     */
    public void setDiscount(int discount) {
        this.discount = discount;
    }

    /**
     * discountTaxを取得します。
     * @return discountTax
     */
    public int getDiscountTax() {
        return discountTax;
    }

    /**
     * discountTaxを設定します。
     * @param discountTax discountTax
     */
    public void setDiscountTax(int discountTax) {
        this.discountTax = discountTax;
    }

    /**
     * subTotalを取得します。
     * @return subTotal
     */
    public int getSubTotal() {
        return subTotal;
    }

    /**
     * subTotalを設定します。
     * @param subTotal subTotal
     */
    public void setSubTotal(int subTotal) {
        this.subTotal = subTotal;
    }

    /**
     * subtotalTaxを取得します。
     * @return subtotalTax
     */
    public int getSubtotalTax() {
        return subtotalTax;
    }

    /**
     * subtotalTaxを設定します。
     * @param subtotalTax subtotalTax
     */
    public void setSubtotalTax(int subtotalTax) {
        this.subtotalTax = subtotalTax;
    }

    /**
     * discountPossibleを取得します。
     * @return discountPossible
     */
    public int getDiscountPossible() {
        // Together with discountImpossible, this splits the discount into a taxable and a
        // non-taxable part. Nothing here checks that the two add up to discount.
        return discountPossible;
    }

    /**
     * discountPossibleを設定します。
     * @param discountPossible discountPossible
     */
    public void setDiscountPossible(int discountPossible) {
        this.discountPossible = discountPossible;
    }

    /**
     * discountImpossibleを取得します。
     * @return discountImpossible
     */
    public int getDiscountImpossible() {
        return discountImpossible;
    }

    /**
     * discountImpossibleを設定します。
     * @param discountImpossible discountImpossible
     */
    public void setDiscountImpossible(int discountImpossible) {
        this.discountImpossible = discountImpossible;
    }

    /**
     * taxFreeAmountを取得します。
     * @return taxFreeAmount
     */
    public int getTaxFreeAmount() {
        return taxFreeAmount;
    }

    /**
     * taxFreeAmountを設定します。
     * @param taxFreeAmount taxFreeAmount
     */
    public void setTaxFreeAmount(int taxFreeAmount) {
        this.taxFreeAmount = taxFreeAmount;
    }

    /**
     * taxInAmountBeforeDiscountを取得します。
     * @return taxInAmountBeforeDiscount
     */
    public int getTaxInAmountBeforeDiscount() {
        // This is the tax-inclusive total before discounting, kept apart from totalPriceWithTax so
        // both figures stay available.
        return taxInAmountBeforeDiscount;
    }

    /**
     * taxInAmountBeforeDiscountを設定します。
     * @param taxInAmountBeforeDiscount taxInAmountBeforeDiscount
     */
    public void setTaxInAmountBeforeDiscount(int taxInAmountBeforeDiscount) {
        this.taxInAmountBeforeDiscount = taxInAmountBeforeDiscount;
    }

    /**
     * taxInAmountを取得します。
     * @return taxInAmount
     */
    public int getTaxInAmount() {
        return taxInAmount;
    }

    /**
     * taxInAmountを設定します。
     * @param taxInAmount taxInAmount
     */
    public void setTaxInAmount(int taxInAmount) {
        this.taxInAmount = taxInAmount;
    }

    /**
     * taxOutAmountを取得します。
     * @return taxOutAmount
     */
    public int getTaxOutAmount() {
        // All amounts are int, so totals above 2,147,483,647 wrap around without any error.
        return taxOutAmount;
    }

    /**
     * taxOutAmountを設定します。
     * @param taxOutAmount taxOutAmount
     */
    public void setTaxOutAmount(int taxOutAmount) {
        this.taxOutAmount = taxOutAmount;
    }

    /**
     * taxInPriceAmountを取得します。
     * @return taxInPriceAmount
     */
    public int getTaxInPriceAmount() {
        return taxInPriceAmount;
    }

    /**
     * taxInPriceAmountを設定します。
     * @param taxInPriceAmount taxInPriceAmount
     */
    public void setTaxInPriceAmount(int taxInPriceAmount) {
        this.taxInPriceAmount = taxInPriceAmount;
    }

    /**
     * taxOutPriceAmountを取得します。
     * @return taxOutPriceAmount
     */
    public int getTaxOutPriceAmount() {
        return taxOutPriceAmount;
    }

    /**
     * taxOutPriceAmountを設定します。
     * @param taxOutPriceAmount taxOutPriceAmount
     */
    public void setTaxOutPriceAmount(int taxOutPriceAmount) {
        this.taxOutPriceAmount = taxOutPriceAmount;
    }

}
