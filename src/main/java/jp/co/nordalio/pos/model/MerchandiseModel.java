/*
 * Builds one merchandise line from a PurchaseModel: code, quantity, point-sale class, and a price
 * after discount with tax added for in-tax items.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.constant.TaxType;

public class MerchandiseModel {

    /**
     * 商品コード.
     */
    private String merchandise_cd;

    /**
     * 個数.
     */
    private int num;

    /**
     * 金額（税込）
     */
    private int price;

    /**
     * ポイントセール区分.
     */
    private int ps;

    public MerchandiseModel(PurchaseModel purchaseModel) {
        this.merchandise_cd = purchaseModel.getJanCode();
        this.num = purchaseModel.getProductNum();
        int discountPrice = 0;
        if (purchaseModel.getDiscount() != 0) {
            discountPrice = purchaseModel.getDiscount();
        }
        // A value of -1 means there is no modified price, so the unit price is used; for example,
        // a unit price of 1000 with a discount of 100 and no modification gives 900.
        if (purchaseModel.getModificationPrice() != -1) {
            this.price = purchaseModel.getModificationPrice() - discountPrice;
        } else {
            this.price = purchaseModel.getUnitPrice() - discountPrice;
        }
        // Tax is added only for IN_TAX items; continuing the example, a tax price of 90 gives 990,
        // while other tax types keep 900.
        if (purchaseModel.getTaxType() == TaxType.IN_TAX.getValue().intValue()) {
            this.price = this.price + purchaseModel.getTaxPrice();
        }
        this.ps = purchaseModel.getPs();
    }

    public String getMerchandise_cd() {
        return merchandise_cd;
    }

    public void setMerchandise_cd(String merchandise_cd) {
        this.merchandise_cd = merchandise_cd;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPs() {
        return ps;
    }

    public void setPs(int ps) {
        this.ps = ps;
    }

}
