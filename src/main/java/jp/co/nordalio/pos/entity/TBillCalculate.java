/*
 * Maps t_bill_calculate through ORMLite. Each row stores one tax breakdown of a bill: the tax rate
 * with its exempt, tax-included and tax-excluded sales and tax amounts. Rows are tied to a bill by
 * receiptNo and numbered by seqNo, and the pair is declared uniqueCombo. A generated id is the
 * actual primary key. The public string constants are the column names used in the annotations, so
 * queries can refer to them by constant. Amounts are primitive ints that start at 0, and
 * registerDatetime is exposed as a raw Long.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 伝票計算情報
 */
@DatabaseTable(tableName = "t_bill_calculate")
public class TBillCalculate {

    public static final String TABLE_NAME = "t_bill_calculate";
    /**
     * Each constant is passed as columnName in the field annotations below, so changing a
     * constant's value renames that column in the mapped schema.
     */
    public static final String ID = "id";
    public static final String RECEIPT_NO = "receiptNo";
    public static final String SEQ_NO = "seqNo";
    public static final String TAX_RATE = "taxRate";
    public static final String EXCLUDE_SALES_AMOUNT = "excludeSalesAmount";
    public static final String TAX_IN_SALES_AMOUNT = "taxInSalesAmount";
    public static final String TAX_OUT_SALES_AMOUNT = "taxOutSalesAmount";
    public static final String TAX_IN_AMOUNT = "taxInAmount";
    public static final String TAX_OUT_AMOUNT = "taxOutAmount";
    /**
     * This column belongs to the excludeTaxAmount field; EXCLUDE_SALES_AMOUNT above is a separate
     * column for excludeSalesAmount.
     */
    public static final String EXCLUDE_AMOUNT = "excludeTaxAmount";
    public static final String REGISTER_DATETIME = "registerDatetime";
    public static final String REGISTER_USER = "registerUser";

    /* 伝票番号 */
    @DatabaseField(uniqueCombo = true, columnName = RECEIPT_NO)
    protected String receiptNo;

    /* 通番 */
    @DatabaseField(uniqueCombo = true, columnName = SEQ_NO)
    protected int seqNo;

    /* 税率 */
    @DatabaseField(columnName = TAX_RATE)
    protected int taxRate;

    /* 非課税売上額 */
    @DatabaseField(columnName = EXCLUDE_SALES_AMOUNT)
    protected int excludeSalesAmount;

    /* 内税売上額 */
    @DatabaseField(columnName = TAX_IN_SALES_AMOUNT)
    protected int taxInSalesAmount;

    /* 外税売上額 */
    @DatabaseField(columnName = TAX_OUT_SALES_AMOUNT)
    protected int taxOutSalesAmount;

    /* 内税税額 */
    @DatabaseField(columnName = TAX_IN_AMOUNT)
    protected int taxInAmount;

    /* 外税税額 */
    @DatabaseField(columnName = TAX_OUT_AMOUNT)
    protected int taxOutAmount;

    /* 非課税額 */
    @DatabaseField(columnName = EXCLUDE_AMOUNT)
    protected int excludeTaxAmount;

    /* 登録日時 */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected Long registerDatetime;

    /* 登録ユーザ */
    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser;

    /** ID */
    @DatabaseField(columnName = ID, generatedId = true)
    protected Long id;

    /**
     * id is generatedId, so it is null on a newly built object until ORMLite creates the row and
     * assigns the key.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    /**
     * Together with receiptNo this forms a uniqueCombo, so creating a second row with the same
     * receipt number and sequence number is rejected by the database.
     */
    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Primitive int, so an unset rate reads 0, the same as a real 0 rate.
     */
    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }

    public int getTaxOutSalesAmount() {
        return taxOutSalesAmount;
    }

    public void setTaxOutSalesAmount(int taxOutSalesAmount) {
        this.taxOutSalesAmount = taxOutSalesAmount;
    }

    public int getTaxOutAmount() {
        return taxOutAmount;
    }

    public void setTaxOutAmount(int taxOutAmount) {
        this.taxOutAmount = taxOutAmount;
    }

    public int getTaxInSalesAmount() {
        return taxInSalesAmount;
    }

    public void setTaxInSalesAmount(int taxInSalesAmount) {
        this.taxInSalesAmount = taxInSalesAmount;
    }

    public int getTaxInAmount() {
        return taxInAmount;
    }

    public void setTaxInAmount(int taxInAmount) {
        this.taxInAmount = taxInAmount;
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
     * Unlike TBill and TBillDetail, the epoch milliseconds are exposed as a raw Long with no
     * Timestamp conversion, and null is allowed.
     */
    public Long getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(Long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

}
