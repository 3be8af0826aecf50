/*
 * Maps one m_division row for ORMLite and reports it through MasterUpdateResultModel with the
 * numeric key as code; getSalesFlg is its one accessor outside that interface.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 部門マスタ
 *
 * salesFlg was added by the version 23 upgrade; older rows read as 0.
 */
@DatabaseTable(tableName = MDivision.TABLE_NAME)
public class MDivision implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_division";

    @DatabaseField(id = true)
    protected Long divisionId;

    @DatabaseField
    protected String divisionName;

    /** 売上フラグ */
    @DatabaseField
    protected int salesFlg;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    /**
     * salesFlg is a primitive int, so callers always get a number here, never null.
     */
    public int getSalesFlg() {
        return salesFlg;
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
        // divisionId 12 gives the code "12"; a null key gives "null".
        return String.valueOf(this.divisionId);
    }

    @Override
    public String getName() {
        return this.divisionName;
    }
}
