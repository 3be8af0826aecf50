/*
 * Mutable pair of a JAN code and a product name for one product-list row, with plain accessors
 * that store and return values unchecked.
 */
package jp.co.nordalio.pos.model;

/**
 * QRコード発行画面の商品一覧モデル
 */
public class ProductModel {

    /** JANコード */
    private String janCode;

    /** 商品名 */
    private String productName;

    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
