/*
 * Maps one m_classification_type row for ORMLite; it has no code column, so its
 * MasterUpdateResultModel code is built from the numeric key.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * ユニットタイプマスタ
 */
@DatabaseTable(tableName = MClassificationType.TABLE_NAME)
public class MClassificationType implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_classification_type";

    @DatabaseField(id = true)
    protected Long classificationTypeId;

    @DatabaseField
    protected String classificationTypeName;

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
        // String.valueOf picks its Object overload for a Long, so id 7 yields "7" and a null id
        // yields the text "null" rather than a null reference.
        return String.valueOf(this.classificationTypeId);
    }

    @Override
    public String getName() {
        return this.classificationTypeName;
    }
}
