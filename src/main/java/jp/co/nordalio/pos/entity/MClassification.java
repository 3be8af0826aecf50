/*
 * Maps one m_classification row for ORMLite and reports it through MasterUpdateResultModel, whose
 * code and name come from the classificationCode and classificationName text columns rather than
 * from the numeric key.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * ユニットマスタ
 */
@DatabaseTable(tableName = MClassification.TABLE_NAME)
public class MClassification implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_classification";

    /**
     * With id = true ORMLite treats classificationId as the primary key but never generates it, so
     * it must be set before a row is created or updated.
     */
    @DatabaseField(id = true)
    protected Long classificationId;

    @DatabaseField
    protected Long classificationTypeId;

    @DatabaseField
    protected String classificationCode;

    @DatabaseField
    protected String classificationName;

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
        return this.classificationCode;
    }

    @Override
    public String getName() {
        return this.classificationName;
    }
}
