/*
 * Maps one row of the t_om_green_campaign table for ORMLite. A row holds the shop, register,
 * receipt, customer card, employee and point totals of a transaction. The class has no logic of
 * its own: ORMLite reads the annotations to create the table and to fill or save the protected
 * fields, and callers use the getters and setters in between. Every column name comes from one of
 * the String constants below. Only the id is assigned by the database; every other column gets
 * what the caller set, or the Java default for the field's type.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TOmGreenCampaign.TABLE_NAME)
public class TOmGreenCampaign {

    /**
     * Public so that the class annotation and any hand-written query name the same table.
     */
    public static final String TABLE_NAME ="t_om_green_campaign";

    /**
     * Each value is the literal column name that the matching annotation below uses, and it can
     * also be used in query builders. Changing a value changes the column the field maps to, so it
     * must still match any table that already exists.
     */
    public static final String ID = "id";
    public static final String SEND_SERVER ="sendServer";
    public static final String REGISTER_DATETIME = "registerDatetime";
    public static final String REGISTER_ID = "registerId";
    public static final String REGISTER_USER = "registerUser";
    public static final String SHOP_ID = "shopId";
    public static final String SHOP_CODE = "shopCode";
    public static final String SHOP_NAME = "shopName";
    public static final String REGISTER_NO = "registerNo";
    public static final String RECEIPT_NO ="receiptNo";
    public static final String CUST_CARD_NO ="custCardNo";
    public static final String ADJUSTMENT ="adjustment";
    public static final String TRANSACTION_KEY ="transactionKey";
    public static final String OM_SHOP_CODE ="omShopCode";
    public static final String ADD_TYPE ="addType";
    public static final String SHOP_OPEN_DATE ="shopOpenDate";
    public static final String ADD_DATETIME ="addDatetime";
    public static final String RELATED_RECEIPT_NO ="relatedReceiptNo";
    public static final String RANK_ID ="rankId";
    public static final String TRANSACTION_NO ="transactionNo";
    public static final String TOTAL_COUNT ="totalCount";
    public static final String TOTAL_POINT ="totalPoint";
    public static final String TOTAL_OWN_POINT ="totalOwnPoint";
    public static final String TOTAL_ADD_POINT ="totalAddPoint";
    public static final String POINT_LIMIT_DATE ="pointLimitDate";
    public static final String EMPLOYEE_ID ="employeeId";
    public static final String EMPLOYEE_CODE ="employeeCode";
    public static final String EMPLOYEE_NAME ="employeeName";

    /**
     * generatedId makes the database assign the key on insert. It is a Long, so a new unsaved
     * object holds null until ORMLite creates the row and writes the generated key back into this
     * field.
     */
    @DatabaseField(generatedId = true, columnName = ID) protected
    Long id;
    /**
     * Kept as a raw long rather than a Date, so it reads 0 on a new object and the type carries no
     * unit; the number stored is whatever the caller puts in.
     */
    @DatabaseField(columnName = REGISTER_DATETIME) protected long
            registerDatetime;
    @DatabaseField(columnName =REGISTER_ID) protected long
            registerId;
    @DatabaseField(columnName = REGISTER_USER) protected String
            registerUser;
    /**
     * Primitive long: an unset shop id is 0, not null.
     */
    @DatabaseField(columnName = SHOP_ID) protected long shopId;
    @DatabaseField(columnName = SHOP_CODE) protected String shopCode;
    @DatabaseField(columnName = SHOP_NAME) protected String shopName;
    @DatabaseField(columnName = REGISTER_NO) protected String
            registerNo;

    /**
     * uniqueCombo is set on receiptNo only in this class, so the constraint ORMLite builds when it
     * creates the table covers this column alone. In effect a receipt number can appear in just
     * one row, and a second insert with the same number fails.
     */
    @DatabaseField(columnName = RECEIPT_NO, uniqueCombo = true)
    protected String receiptNo;

    @DatabaseField(columnName = CUST_CARD_NO)
    protected String custCardNo;

    /**
     * rankId is a plain int, so it defaults to 0 and can never be null.
     */
    @DatabaseField(columnName = RANK_ID)
    protected int rankId;
    @DatabaseField(columnName = TRANSACTION_NO)
    protected String transactionNo;

    /**
     * sendServer and adjustment are primitives, so a new object starts at 0 for both. Any unset
     * state must be a number the callers agree on, because null is impossible.
     */
    @DatabaseField(columnName = SEND_SERVER)
    protected int sendServer;

    @DatabaseField(columnName = ADJUSTMENT)
    protected int adjustment;

    @DatabaseField(columnName = TRANSACTION_KEY)
    protected String transactionKey;
    @DatabaseField(columnName = OM_SHOP_CODE)
    protected String omShopCode;
    @DatabaseField(columnName = ADD_TYPE)
    protected int addType;
    /**
     * shopOpenDate and addDatetime are java.util.Date, while registerDatetime above is a long.
     * Times in this table are therefore stored with two different column types.
     */
    @DatabaseField(columnName = SHOP_OPEN_DATE)
    protected Date shopOpenDate;
    @DatabaseField(columnName = ADD_DATETIME)
    protected Date addDatetime;
    /**
     * No uniqueCombo here, so many rows may carry the same related receipt number.
     */
    @DatabaseField(columnName = RELATED_RECEIPT_NO)
    protected String relatedReceiptNo;

    /**
     * The four totals are independent int columns. Nothing in the class derives one from another,
     * so whoever sets them must keep them consistent.
     */
    @DatabaseField(columnName = TOTAL_COUNT)
    protected int totalCount;
    @DatabaseField(columnName = TOTAL_POINT)
    protected int totalPoint;
    @DatabaseField(columnName = TOTAL_OWN_POINT)
    protected int totalOwnPoint;
    @DatabaseField(columnName = TOTAL_ADD_POINT)
    protected int totalAddPoint;
    /**
     * Held as an int, not a Date. The class does no conversion, so the column holds exactly the
     * number the caller writes.
     */
    @DatabaseField(columnName =  POINT_LIMIT_DATE)
    protected int pointLimitDate;
    /**
     * The employee id is a primitive long defaulting to 0, while the code and name are Strings
     * that stay null until set.
     */
    @DatabaseField(columnName =  EMPLOYEE_ID)
    protected long employeeId;
    @DatabaseField(columnName =  EMPLOYEE_CODE)
    protected String employeeCode;
    @DatabaseField(columnName =  EMPLOYEE_NAME)
    protected String employeeName;
    // getter, setter methods

    public Long getId() {
        return id;
    }

    /**
     * Assigning an id by hand on a new object replaces the null that otherwise marks it as not yet
     * created.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public int getSendServer() {
        return sendServer;
    }

    public void setSendServer(int sendServer) {
        this.sendServer = sendServer;
    }

    public int getAdjustment() {
        return adjustment;
    }

    public void setAdjustment(int adjustment) {
        this.adjustment = adjustment;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getTransactionKey() {
        return transactionKey;
    }

    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    public String getOmShopCode() {
        return omShopCode;
    }

    public void setOmShopCode(String omShopCode) {
        this.omShopCode = omShopCode;
    }

    public int getAddType() {
        return addType;
    }

    public void setAddType(int addType) {
        this.addType = addType;
    }

    /**
     * Returns the stored Date object itself, so changing the returned value changes this entity's
     * field too.
     */
    public Date getShopOpenDate() {
        return shopOpenDate;
    }

    public void setShopOpenDate(Date shopOpenDate) {
        this.shopOpenDate = shopOpenDate;
    }

    public Date getAddDatetime() {
        return addDatetime;
    }

    /**
     * Stores the given Date reference as is; later changes to that object by the caller show up in
     * this entity.
     */
    public void setAddDatetime(Date addDatetime) {
        this.addDatetime = addDatetime;
    }

    public String getRelatedReceiptNo() {
        return relatedReceiptNo;
    }

    public void setRelatedReceiptNo(String relatedReceiptNo) {
        this.relatedReceiptNo = relatedReceiptNo;
    }

    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    public int getRankId() {
        return rankId;
    }

    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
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

    public long getRegisterId() {
        return registerId;
    }

    public void setRegisterId(long registerId) {
        this.registerId = registerId;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Plain setters like this one store the value with no range check, so negative or zero totals
     * are kept as given.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getTotalOwnPoint() {
        return totalOwnPoint;
    }

    public void setTotalOwnPoint(int totalOwnPoint) {
        this.totalOwnPoint = totalOwnPoint;
    }

    public int getTotalAddPoint() {
        return totalAddPoint;
    }

    public void setTotalAddPoint(int totalAddPoint) {
        this.totalAddPoint = totalAddPoint;
    }

    public int getPointLimitDate() {
        return pointLimitDate;
    }

    /**
     * No validation or conversion; the int goes straight into the column on the next save.
     */
    public void setPointLimitDate(int pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    public long getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(long employeeId) {
        this.employeeId = employeeId;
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
     * Returns the raw long with no conversion to a date type, unlike the Timestamp accessors in
     * the other entities.
     */
    public long getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
