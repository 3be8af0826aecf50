/*
 * Maps one m_sales_tax row for ORMLite: a rate, a rounding option and the startDate from which it
 * applies. MasterUpdateResultModel sees the key as code and the rate as name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 消費税マスタ
 *
 * startDate is epoch milliseconds; the rate in force is the row with the latest startDate on or
 * before the day.
 */
@DatabaseTable(tableName = MSalesTax.TABLE_NAME)
public class MSalesTax implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_sales_tax";

    @DatabaseField(id = true)
    protected Long id;

    @DatabaseField
    protected Long startDate;

    /** 税率 */
    @DatabaseField
    protected int taxRate;

    /** 丸め区分 */
    @DatabaseField
    protected int roundOpt;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    /**
     * startDate is a Long and may be null, unlike the int rate and rounding fields.
     */
    public Long getStartDate() {
        return startDate;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public int getRoundOpt() {
        return roundOpt;
    }

    @Override
    public Long getRegisterDatetime() {
        return registerDatetime;
    }

    @Override
    public Long getUpdateDatetime() {
        return updateDatetime;
    }

    @Override
    public String getCode() {
        return String.valueOf(this.id);
    }

    @Override
    public String getName() {
        // The name is the rate in text: taxRate 10 gives "10". taxRate is a primitive int, so this
        // never yields "null".
        return String.valueOf(this.getTaxRate());
    }
}
