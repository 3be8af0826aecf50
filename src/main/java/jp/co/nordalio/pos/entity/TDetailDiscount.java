/*
 * Maps each row of the t_detail_discount table to an object through ORMLite annotations. A row is
 * one discount on one line of a receipt, with amounts before and after tax, the discount id and
 * its name. Every field is a wrapper type, so every column can be null. The register time is
 * stored as a Long of milliseconds but read and written through Timestamp. A second setter takes a
 * raw long.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

@DatabaseTable(tableName = TDetailDiscount.TABLE_NAME)
public class TDetailDiscount {

    public static final String TABLE_NAME = "t_detail_discount";

    /**
     * No columnName is given here, so ORMLite names each column after its field; renaming a field
     * also renames its column.
     */
    @DatabaseField(generatedId = true)
    protected Long id;

    /**
     * receiptNo, seqNo and discountId form one unique constraint, so a receipt line may carry
     * several discounts but each discount id only once.
     */
    @DatabaseField(uniqueCombo = true)
    protected String receiptNo;

    @DatabaseField(uniqueCombo = true)
    protected Long seqNo;

    /** 割引金額合計(税抜) */
    @DatabaseField
    protected Integer amount;

    /** 割引金額合計(税込) */
    @DatabaseField
    protected Integer calcResultAmount;

    /**
     * 割引種別マスタの主キー.
     */
    @DatabaseField(uniqueCombo = true)
    protected Long  discountId;

    /** 割引名 */
    @DatabaseField
    protected String discountName;

    /**
     * レジスター日時.
     */
    @DatabaseField
    protected Long registerDatetime;

    /**
     * レジスター・ユーザ.
     */
    @DatabaseField
    protected String registerUser;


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

    public Long getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Long seqNo) {
        this.seqNo = seqNo;
    }

    /**
     * Boxed, so an amount never set reads as null rather than 0, and arithmetic on it must check
     * first.
     */
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getCalcResultAmount() {
        return calcResultAmount;
    }

    public void setCalcResultAmount(Integer calcResultAmount) {
        this.calcResultAmount = calcResultAmount;
    }

    public Long getDiscountId() {
        return discountId;
    }

    public void setDiscountId(Long discountId) {
        this.discountId = discountId;
    }

    /**
     * The stored value is epoch milliseconds. A null registerDatetime returns null.
     */
    public Timestamp getRegisterDatetime() {
        if (registerDatetime == null) {
            return null;
        }
        return new Timestamp(registerDatetime);
    }

    /**
     * Stores Timestamp.getTime(), which drops any sub-millisecond nanos, so a read gives back the
     * value truncated to the millisecond; null clears the column.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        if(registerDatetime == null) {
            this.registerDatetime = null;
        } else {
            this.registerDatetime = registerDatetime.getTime();
        }
    }
    /**
     * Raw millisecond overload. A literal null argument resolves to the Timestamp overload, since
     * a long cannot be null.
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

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }
}
