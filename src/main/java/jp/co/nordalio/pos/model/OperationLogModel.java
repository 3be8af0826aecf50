/*
 * Gathers the transaction data written to the operation log: receipt number, discount list,
 * product information and the name of the staff member in charge. All values are set and read
 * through plain accessors with no checks or conversion.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;

import jp.co.nordalio.pos.activity.dto.ProductDto;

/**
 * 操作ログに保存するための取引情報を保持するモデルクラスです。
 */
public class OperationLogModel implements Serializable {

    /**
     * Fixed explicit id, so serialized forms stay compatible only while the class's fields stay
     * compatible.
     */
    private static final long serialVersionUID = -8235744779382262910L;

    /** レシート番号 */
    private String receiptNo;
    /** 値引きリスト<code>List<DiscountModel></code> */
    private List<DiscountModel> discountList;
    /** 商品情報 */
    private ProductDto productDto;
    /** 担当者名 */
    private String sellerName;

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

    /**
     * 値引きリスト<code>List<DiscountModel></code>を取得します。
     * 
     * @return 値引きリスト<code>List<DiscountModel></code>
     */
    public List<DiscountModel> getDiscountList() {
        return discountList;
    }

    /**
     * 値引きリスト<code>List<DiscountModel></code>を設定します。
     * 
     * @param discountList
     *            値引きリスト<code>List<DiscountModel></code>
     */
    public void setDiscountList(List<DiscountModel> discountList) {
        // Stores the caller's list reference, so later changes to that list appear in this model.
        this.discountList = discountList;
    }

    /**
     * 商品情報を取得します。
     * 
     * @return 商品情報
     */
    public ProductDto getProductDto() {
        // Product details for the logged operation; null until setProductDto is called.
        return productDto;
    }

    /**
     * 商品情報を設定します。
     * 
     * @param productDto
     *            商品情報
     */
    public void setProductDto(ProductDto productDto) {
        this.productDto = productDto;
    }

    /**
     * 担当者名を取得します。
     * 
     * @return 担当者名
     */
    public String getSellerName() {
        return sellerName;
    }

    /**
     * 担当者名を設定します。
     * 
     * @param sellerName
     *            担当者名
     */
    public void setSellerName(String sellerName) {
        this.sellerName = sellerName;
    }

}
