/*
 * Maps one operation-log row in t_operation_log through ORMLite: the shop and register it came
 * from, the registering user and employee, an action code with a free-text message, and the send
 * flag. Both datetimes are stored as Long epoch milliseconds. Their getters wrap the stored value
 * in a new Timestamp on each call, and their setters unwrap it with getTime(); both pass null
 * through unchanged. sendServer is read and written as a nullable Integer, and the class does not
 * interpret its values.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

/**
 * 操作ログ
 *
 * Rows start as unsent (sendServer) and are marked sent after upload. Datetimes are stored as
 * epoch milliseconds and exposed as Timestamp.
 */
@DatabaseTable(tableName = TOperationLog.TABLE_NAME)
public class TOperationLog {

    public static final String TABLE_NAME = "t_operation_log";

    @DatabaseField(generatedId = true)
    protected Long id;

    /**
     * The shop is copied as id, name and code together, and nothing here keeps the three
     * consistent with each other or with any master.
     */
    @DatabaseField
    protected Long shopId;

    @DatabaseField
    protected String shopName;

    @DatabaseField
    protected String shopCode;

    @DatabaseField
    protected Long registerId;

    @DatabaseField
    protected String registerNo;

    /** 操作種別 */
    @DatabaseField
    protected Integer actionType;

    /** 内容 */
    @DatabaseField
    protected String message;

    /** 操作日時 */
    @DatabaseField
    protected Long operationDatetime;

    /**
     * Time the row was recorded, held in the same epoch-millisecond form as operationDatetime.
     */
    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected String registerUser;

    /**
     * Employee code and name are plain text kept next to registerUser, and the entity does not
     * link them.
     */
    @DatabaseField
    protected String employeeCode;

    @DatabaseField
    protected String employeeName;

    /** 送信区分 */
    @DatabaseField
    protected Integer sendServer;

    /**
     * There is no setter for the id; ORMLite assigns the generated key on insert, so it reads null
     * before the row is created.
     */
    public Long getId() {
        return id;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public Long getRegisterId() {
        return registerId;
    }

    public void setRegisterId(Long registerId) {
        this.registerId = registerId;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Returns null when no time is stored.
     */
    public Timestamp getOperationDatetime() {
        // Builds a fresh Timestamp on every call, so changing the returned object leaves the
        // stored millis alone; a stored 1000 returns a Timestamp whose getTime() is 1000.
        return (operationDatetime == null) ? null : new Timestamp(operationDatetime);
    }

    public void setOperationDatetime(Timestamp operationDatetime) {
        // Null stores null rather than 0, so a time that was never set stays distinct from the
        // epoch itself.
        this.operationDatetime = (operationDatetime == null) ? null : operationDatetime.getTime();
    }

    /**
     * Returns null when no time is stored.
     */
    public Timestamp getRegisterDatetime() {
        // Same wrapping as getOperationDatetime: a new object on each call, and null when nothing
        // is stored.
        return (registerDatetime == null) ? null : new Timestamp(registerDatetime);
    }

    public void setRegisterDatetime(Timestamp registerDatetime) {
        this.registerDatetime = (registerDatetime == null) ? null : registerDatetime.getTime();
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    /**
     * The wrapper type means a row created without a call to setSendServer reads back null, not 0.
     */
    public Integer getSendServer() {
        return sendServer;
    }

    public void setSendServer(Integer sendServer) {
        this.sendServer = sendServer;
    }
}
