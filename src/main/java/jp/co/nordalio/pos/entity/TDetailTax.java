/*
 * Maps each row of the t_detail_tax table to an object through ORMLite annotations, with string
 * constants naming each column. A row holds the tax figures for one line of a receipt: a discount
 * type, unit prices with and without tax, line amounts with and without tax, and a tax amount. All
 * of these are primitive ints. The register time and user are also stored. The getters and setters
 * only copy values.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TDetailTax.TABLE_NAME)
public class TDetailTax {

    public static final String TABLE_NAME = "t_detail_tax";

    /**
     * Column names here are snake_case except RECEIPT_NO, which is camelCase, so queries must use
     * these constants; field names do not match the columns.
     */
    public static final String ID  = "id";
    public static final String RECEIPT_NO = "receiptNo";
    public static final String SEQ_NO  = "seq_no";
    public static final String DISCOUNT_TYPE = "discount_type";
    public static final String TAX_SELL_PRICE = "tax_sell_price";
    public static final String TAX_PRICE = "tax_price";
    public static final String BEFORE_TAX_SELL_PRICE = "before_tax_sell_price";
    public static final String BEFORE_TAX_PRICE = "before_tax_price";
    public static final String TAX_UNIT_PRICE = "tax_unit_price";
    public static final String REGISTER_DATETIME = "register_datetime";
    public static final String REGISTER_USER = "register_user";

    /**
     * generatedId makes the database assign the key on insert and ORMLite writes it back into id,
     * so new rows leave it at 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    protected long id;  //主キー

    @DatabaseField(columnName = RECEIPT_NO, uniqueCombo = true)
    protected String receiptNo; //伝票番号

    /**
     * receiptNo and seqNo form one unique constraint, so each line of a receipt can have only one
     * tax row; a second insert for the same pair fails.
     */
    @DatabaseField(columnName = SEQ_NO, uniqueCombo = true)
    protected long seqNo;  //売上明細の内のシーケンス

    /**
     * Primitive int, so an unset discount type reads as 0.
     */
    @DatabaseField(columnName = DISCOUNT_TYPE)
    protected int discountType; //割引種別


    /**
     * Every price and amount here is an int, so a missing value reads as 0 and cannot be told
     * apart from a real zero.
     */
    @DatabaseField(columnName = TAX_SELL_PRICE)
    protected int taxSellPrice; //税込単価

    @DatabaseField(columnName = TAX_PRICE)
    protected int taxPrice; //税込額


    @DatabaseField(columnName = BEFORE_TAX_SELL_PRICE)
    protected int beforeTaxSellPrice; //税抜単価

    @DatabaseField(columnName = BEFORE_TAX_PRICE)
    protected int beforeTaxPrice;//税抜金額

    /**
     * Stored as given; no setter checks it against taxPrice minus beforeTaxPrice, so whatever
     * fills this row must keep the three consistent.
     */
    @DatabaseField(columnName = TAX_UNIT_PRICE)
    protected int taxUnitPrice;//税額

    /**
     * Stored as a raw long with no conversion; an unset value is 0.
     */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected long registerDatetime; //生成日時

    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser; //生成ユーザID


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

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

    public long getRegisterDatetime() {
        return registerDatetime;
    }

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
