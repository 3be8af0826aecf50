/*
 * Key for grouping items in the subtotal discount calculation by tax rate and point-target amount.
 * Two instances are equal when both values match.
 */
package jp.co.nordalio.pos.model;

/**
 * POS複数税対応
 *
 * 小計割引計算用の比較Model
 * 同じ品目の税率、ポイント対象金額が同じかを比較する。
 *
 */
public class SubtotalDiscountCompareModel {
    /** ポイント対象金額 **/
    private int pointTarget;
    /** 税率 */
    private int taxRate;

    public int getPointTarget() {
        return pointTarget;
    }

    public void setPointTarget(int pointTarget) {
        this.pointTarget = pointTarget;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both taxRate and pointTarget match. Rate 8 and target 500 equal another
        // 8 and 500, but not 10 and 500. Null or any other type gives false.
        if (other instanceof SubtotalDiscountCompareModel) {
            SubtotalDiscountCompareModel subDiscountModel = (SubtotalDiscountCompareModel) other;
            return (subDiscountModel.getTaxRate() == this.getTaxRate() && subDiscountModel.getPointTarget() == this.getPointTarget());
        } else {
            return false;
        }
    }

    // 全インスタンスで同一値を返し、equalsとの整合を保つ
    @Override
    public int hashCode() {
        return 0;
    }
}
