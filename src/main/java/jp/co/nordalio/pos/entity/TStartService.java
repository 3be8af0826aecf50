/*
 * Maps one row of t_start_service for ORMLite. A row records shop, register, staff and adjustment
 * staff, a receipt date and a send flag. Three times (start, registration and adjustment) are
 * stored as Long milliseconds and exposed only as java.sql.Timestamp. Each getter builds a new
 * Timestamp and each setter stores getTime(), with null passed through both ways. receiptDate is
 * kept as a Date. No annotation sets a column name, so columns take the field names.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;
import java.util.Date;

@DatabaseTable(tableName = TStartService.TABLE_NAME)
public class TStartService {

    public static final String TABLE_NAME ="t_start_service";
    /**
     * Assigned by the database on insert; null on a new object.
     */
    @DatabaseField(generatedId = true)
    protected  Long id;
    @DatabaseField
    protected  Long shopId;
    @DatabaseField
    protected  Long registerId;
    /**
     * These three Longs hold epoch milliseconds and are reached only through the Timestamp
     * accessors below.
     */
    @DatabaseField
    protected  Long startDatetime;
    @DatabaseField
    protected  Long registerDatetime;
    @DatabaseField
    protected  String registerUser;
    @DatabaseField
    protected   String shopCode;
    @DatabaseField
    protected  String shopName;
    @DatabaseField
    protected  String registerNo;
    @DatabaseField
    protected  String employeeCode;
    @DatabaseField
    protected  String employeeName;
    @DatabaseField
    protected  String adjustmentEmployeeCode;
    @DatabaseField
    protected  String adjustmentEmployeeName;
    @DatabaseField
    protected  Long adjustmentDatetime;
    /**
     * Unlike the three times above, this is stored as a Date and passed through without
     * conversion.
     */
    @DatabaseField
    protected  Date receiptDate;
    /**
     * An Integer, so null until set, unlike the primitive sendServer in TOmGreenCampaign.
     */
    @DatabaseField
    protected  Integer sendServer;

    public Integer getSendServer() {
        return sendServer;
    }

    public void setSendServer(Integer sendServer) {
        this.sendServer = sendServer;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public Long getRegisterId() {
        return registerId;
    }

    public void setRegisterId(Long registerId) {
        this.registerId = registerId;
    }

    /**
     * A new Timestamp is built on each call, so changing it does not alter the stored millis; a
     * stored 0 gives the epoch, while null gives null.
     */
    public Timestamp getStartDatetime() {
        return (startDatetime != null)? new Timestamp(startDatetime) : null;
    }

    /**
     * Stores only milliseconds, so nanos below a millisecond are dropped when the value is read
     * back.
     */
    public void setStartDatetime(Timestamp startDatetime) {
        if(startDatetime == null) {
            this.startDatetime = null;
        } else {
            this.startDatetime = startDatetime.getTime();
        }
    }

    public Timestamp getRegisterDatetime() {
        return (registerDatetime != null)? new Timestamp(registerDatetime) : null;
    }

    /**
     * Same conversion as setStartDatetime; passing null clears the column on the next save.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        if(registerDatetime == null) {
            this.registerDatetime = null;
        } else {
            this.registerDatetime = registerDatetime.getTime();
        }
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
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

    public String getAdjustmentEmployeeCode() {
        return adjustmentEmployeeCode;
    }

    public void setAdjustmentEmployeeCode(String adjustmentEmployeeCode) {
        this.adjustmentEmployeeCode = adjustmentEmployeeCode;
    }

    public String getAdjustmentEmployeeName() {
        return adjustmentEmployeeName;
    }

    public void setAdjustmentEmployeeName(String adjustmentEmployeeName) {
        this.adjustmentEmployeeName = adjustmentEmployeeName;
    }

    /**
     * Returns null when no adjustment time is stored; otherwise a fresh Timestamp from the stored
     * millis.
     */
    public Timestamp getAdjustmentDatetime() {
        return (adjustmentDatetime != null)? new Timestamp(adjustmentDatetime) : null;
    }

    /**
     * getTime() keeps milliseconds only, so a round trip through this setter and the getter loses
     * any finer nanos.
     */
    public void setAdjustmentDatetime(Timestamp adjustmentDatetime) {
        if (adjustmentDatetime == null) {
            this.adjustmentDatetime = null;
        } else {
            this.adjustmentDatetime = adjustmentDatetime.getTime();
        }
    }

    /**
     * Returns the stored Date reference itself, so changes to the returned object change this
     * entity's field.
     */
    public Date getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }
}
