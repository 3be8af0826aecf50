/*
 * Maps one bill-level discount row in t_discount through ORMLite, holding the receipt it belongs
 * to, the calculation type, the entered amount and its calculated result, the discount master id
 * and name, and who registered it. The register time is kept as a Long of epoch milliseconds and
 * can be set from either a Timestamp or a raw long.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 会計割引(小計単位)
 *
 * Bill-level discounts; the per-line twin is TDetailDiscount. Columns take the field names, as
 * BillDiscountUpdateLogic writes them.
 */
@DatabaseTable(tableName = TDiscount.TABLE_NAME)
public class TDiscount {

    public static final String TABLE_NAME = "t_discount";

    /**
     * Surrogate key filled in by the database when ORMLite creates the row, so it stays null on a
     * new object until then.
     */
    @DatabaseField(generatedId = true)
    protected Long id;

    /**
     * No unique constraint is declared, so several discount rows may share one receipt number.
     */
    @DatabaseField
    protected String receiptNo;

    /** 計算区分 (0: 金額, 1: 率) */
    @DatabaseField
    protected Integer calcType;

    @DatabaseField
    protected Integer amount;

    @DatabaseField
    protected Integer calcResultAmount;

    /** 割引種別マスタの主キー */
    @DatabaseField
    protected Long discountId;

    /** 割引名 */
    @DatabaseField
    protected String discountName;

    /**
     * Nullable Long; only the Timestamp setter below can set it back to null.
     */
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

    public void setCalcType(Integer calcType) {
        this.calcType = calcType;
    }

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

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    /**
     * Stored as epoch milliseconds. Passing null clears the stored value.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        // Unwraps through getTime(); for example, a Timestamp whose getTime() is 1000 stores
        // 1000L.
        this.registerDatetime = (registerDatetime == null) ? null : registerDatetime.getTime();
    }

    /**
     * The primitive overload autoboxes its argument, so this path always stores a value and never
     * null.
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
