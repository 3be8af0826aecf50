/*
 * Maps one m_register row for ORMLite, tying a register to a shop by shopId and giving it a
 * registerNo. MasterUpdateResultModel sees registerId as code and registerNo as name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * レジマスタ
 */
@DatabaseTable(tableName = MRegister.TABLE_NAME)
public class MRegister implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_register";

    @DatabaseField(id = true)
    protected Long registerId;

    /**
     * A Long, so getShopId may return null; this class does not check it against any shop row.
     */
    @DatabaseField
    protected Long shopId;

    @DatabaseField
    protected String registerNo;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    @DatabaseField
    protected String macAddress;

    public Long getRegisterId() {
        return registerId;
    }

    public Long getShopId() {
        return shopId;
    }

    public String getRegisterNo() {
        return registerNo;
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
        // registerId 9 gives "9"; a null key gives "null", since String.valueOf takes the Object
        // overload.
        return String.valueOf(this.getRegisterId());
    }

    /**
     * A register has no name column, so its number stands in.
     */
    @Override
    public String getName() {
        return this.getRegisterNo();
    }
}
