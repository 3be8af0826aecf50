/*
 * Employee record with code, names, password, receipt display name and an admin flag plus audit
 * columns; boxed ids may be null, while the int fields default to 0.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class EmployeeJsonModel {
    public Long employeeId;
    public String employeeCode;
    public String employeeName;
    public String employeeNameKana;
    public String password;
    public String receiptDispName;
    public int admin;

    public Timestamp registerDatetime;
    public Timestamp updateDatetime;
    public String registerUser;
    public String updateUser;
    public Long versionNo;
    public int registerType;
    public int delFlg;
}
