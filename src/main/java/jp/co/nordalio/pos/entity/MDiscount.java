/*
 * Maps one m_discount row for ORMLite, exposing only the name, the two datetimes and a code made
 * from the key through MasterUpdateResultModel.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 割引マスタ
 */
@DatabaseTable(tableName = MDiscount.TABLE_NAME)
public class MDiscount implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_discount";

    @DatabaseField(id = true)
    protected Long discountId;

    @DatabaseField
    protected String discountName;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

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
        // The key becomes the code as text: discountId 3 gives "3", and a null key gives "null",
        // since String.valueOf takes the Object overload.
        return String.valueOf(this.discountId);
    }

    @Override
    public String getName() {
        return this.discountName;
    }
}
