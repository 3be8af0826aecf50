/*
 * Maps one m_reduced_tax row for ORMLite, holding a named rate with its hexColor and a date range.
 * Getters cover the key, name, rate and color; this class exposes no getter for the dates.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 軽減税率マスタ
 *
 * startDate and endDate are epoch milliseconds; a null endDate means open-ended.
 */
@DatabaseTable(tableName = MReducedTax.TABLE_NAME)
public class MReducedTax implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_reduced_tax";

    @DatabaseField(id = true)
    protected Long reducedTaxId;

    @DatabaseField
    protected Long startDate;

    @DatabaseField
    protected Long endDate;

    @DatabaseField
    protected String taxName;

    /**
     * taxRate is an Integer, so getTaxRate can return null and unboxing it without a check throws
     * NullPointerException.
     */
    @DatabaseField
    protected Integer taxRate;

    /**
     * Kept as the text stored in the row; this class does not parse or check its format.
     */
    @DatabaseField
    protected String hexColor;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public Long getReducedTaxId() {
        return reducedTaxId;
    }

    public String getTaxName() {
        return taxName;
    }

    public Integer getTaxRate() {
        return taxRate;
    }

    public String getHexColor() {
        return hexColor;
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
        // reducedTaxId 1 gives "1"; a null key gives "null".
        return String.valueOf(this.getReducedTaxId());
    }

    @Override
    public String getName() {
        return this.getTaxName();
    }
}
