/*
 * Maps table t_adjustment to an ORMLite entity with a single nullable Integer id column, which has
 * no primary-key setting in this mapping.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = TAdjustment.TABLE_NAME)
public class TAdjustment {

    public static final String TABLE_NAME = "t_adjustment";

    @DatabaseField
    protected Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
