package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * カスタマーディスプレイマスタ
 *
 * No columnName is given, so the key column is the capital Id the updater writes. A row with a
 * null shopId is the common message. The table has no datetime columns.
 */
@DatabaseTable(tableName = MCustomerDisplay.TABLE_NAME)
public class MCustomerDisplay implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_customer_display";

    @DatabaseField(id = true)
    protected Long Id;

    @DatabaseField
    protected Long shopId;

    @DatabaseField
    protected String message;

    @DatabaseField
    protected Integer delFlg;

    public String getMessage() {
        return message;
    }

    /**
     * The table stores no register time, so this is always null.
     */
    @Override
    public Long getRegisterDatetime() {
        return null;
    }

    /**
     * The table stores no update time, so this is always null.
     */
    @Override
    public Long getUpdateDatetime() {
        return null;
    }

    @Override
    public String getCode() {
        return String.valueOf(this.Id);
    }

    @Override
    public String getName() {
        return this.getMessage();
    }
}
