package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * マスタ更新日時
 *
 * One row per completed master download; the newest updateDatetime is the last update.
 */
@DatabaseTable(tableName = TMasterUpdateTime.TABLE_NAME)
public class TMasterUpdateTime {

    public static final String TABLE_NAME = "t_master_update_time";

    @DatabaseField(generatedId = true)
    protected Long id;

    /** 更新日時 (epoch milliseconds) */
    @DatabaseField
    protected Long updateDatetime;

    public Long getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(Long updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
}
