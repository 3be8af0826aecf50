/*
 * Holds one line of a bill for ORMLite: the product, its price and count, its category name and up
 * to five SKU texts, tied to the bill by receiptNo and seqNo. Setters fill a new line before it is
 * stored and getters read it back, with registerDatetime and registerUser kept on each line.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 会計STORES明細
 *
 * The lines of a bill sent to STORES. Columns take the field names.
 */
@DatabaseTable(tableName = TBillStoresDetail.TABLE_NAME)
public class TBillStoresDetail {

    public static final String TABLE_NAME = "t_bill_stores_detail";

    /**
     * The generated id is only the row key; the receiptNo and seqNo pair is what identifies a
     * line, and inserting the same pair twice breaks the unique constraint.
     */
    @DatabaseField(generatedId = true)
    protected Long id;

    /**
     * receiptNo and seqNo together form one unique constraint, as in TBillDetail.
     */
    @DatabaseField(uniqueCombo = true)
    protected String receiptNo;

    @DatabaseField(uniqueCombo = true)
    protected Long seqNo;

    @DatabaseField
    protected Long productId;

    @DatabaseField
    protected String productName;

    /**
     * janCode is kept as text, so leading zeros in the code survive.
     */
    @DatabaseField
    protected String janCode;

    /** 単価 */
    @DatabaseField
    protected int price;

    /**
     * itemCount is an Integer and can be null, while price is a primitive int and starts at 0.
     */
    @DatabaseField
    protected Integer itemCount;

    @DatabaseField
    protected String categoryName;

    /**
     * sku1 to sku5 are five separate nullable text columns, not a list; a line with two SKU values
     * leaves sku3 to sku5 null.
     */
    @DatabaseField
    protected String sku1;

    @DatabaseField
    protected String sku2;

    @DatabaseField
    protected String sku3;

    @DatabaseField
    protected String sku4;

    @DatabaseField
    protected String sku5;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected String registerUser;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Long seqNo) {
        this.seqNo = seqNo;
    }

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSku1() {
        return sku1;
    }

    public void setSku1(String sku1) {
        this.sku1 = sku1;
    }

    public String getSku2() {
        return sku2;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }

    public String getSku3() {
        return sku3;
    }

    public void setSku3(String sku3) {
        this.sku3 = sku3;
    }

    public String getSku4() {
        return sku4;
    }

    public void setSku4(String sku4) {
        this.sku4 = sku4;
    }

    public String getSku5() {
        return sku5;
    }

    /**
     * Takes a primitive long that is boxed into the Long field, so this setter cannot clear the
     * value; a new line holds null until it is called.
     */
    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
