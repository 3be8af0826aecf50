/*
 * Maps one m_employee row for ORMLite and offers getters for the login and receipt fields. Through
 * MasterUpdateResultModel it reports employeeCode as code and employeeName as name, so the code is
 * the text column, not employeeId.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 社員マスタ
 */
@DatabaseTable(tableName = MEmployee.TABLE_NAME)
public class MEmployee implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_employee";

    @DatabaseField(id = true)
    protected Long employeeId;

    @DatabaseField
    protected String employeeCode;

    @DatabaseField
    protected String employeeNameKana;

    @DatabaseField
    protected String employeeName;

    /**
     * getReceiptDispName and getName read different columns, so the two values can differ for the
     * same employee.
     */
    @DatabaseField
    protected String receiptDispName;

    /** 登録区分 */
    @DatabaseField
    protected int registerType;

    /**
     * getPassword returns this column exactly as stored; no conversion happens in this class.
     */
    @DatabaseField
    protected String password;

    /**
     * 管理者フラグ. Added by the version 30 upgrade; older rows read as 0.
     */
    @DatabaseField
    protected int admin;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    /**
     * employeeId is the primary key, while getCode returns employeeCode, so lookups by code and by
     * key use different columns.
     */
    public Long getEmployeeId() {
        return employeeId;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getReceiptDispName() {
        return receiptDispName;
    }

    public int getRegisterType() {
        return registerType;
    }

    public String getPassword() {
        return password;
    }

    public int getAdmin() {
        return admin;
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
        return this.getEmployeeCode();
    }

    @Override
    public String getName() {
        return this.getEmployeeName();
    }
}
