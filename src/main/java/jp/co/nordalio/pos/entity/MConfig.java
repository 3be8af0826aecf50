package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 設定マスタ
 *
 * A key/value table: id is the setting key (for example OM_FLG), value and value2 its values.
 */
@DatabaseTable(tableName = MConfig.TABLE_NAME)
public class MConfig {

    public static final String TABLE_NAME = "m_config";

    @DatabaseField(id = true)
    protected String id;

    @DatabaseField
    protected String value;

    @DatabaseField
    protected String value2;

    @DatabaseField
    protected String howto;

    @DatabaseField
    protected Integer delFlg;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getValue2() {
        return value2;
    }
}
