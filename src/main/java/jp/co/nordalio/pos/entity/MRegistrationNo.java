/*
 * Maps one m_registration_no row for ORMLite, pairing a registrationNo with a companyName.
 * MasterUpdateResultModel sees the number as code and the company name as name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 事業者登録番号マスタ
 */
@DatabaseTable(tableName = MRegistrationNo.TABLE_NAME)
public class MRegistrationNo implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_registration_no";

    /**
     * registrationId is the primary key; ORMLite does not generate it, so it must be set before a
     * row is created.
     */
    @DatabaseField(id = true)
    protected Long registrationId;

    @DatabaseField
    protected String registrationNo;

    @DatabaseField
    protected String companyName;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public String getRegistrationNo() {
        return registrationNo;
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
        // Returns the text column, not registrationId, so the code keeps any leading zeros and may
        // be null.
        return this.getRegistrationNo();
    }

    @Override
    public String getName() {
        return this.companyName;
    }
}
