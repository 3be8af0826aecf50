/*
 * Maps one row of t_register_money: a state type, amount and difference amount for a shop and
 * register, with who registered it and a send flag. No annotation sets columnName, so ORMLite
 * names every column after its Java field. The registration time is stored as a Long count of
 * milliseconds and is exposed only as a java.sql.Timestamp that the accessors convert.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;

@DatabaseTable(tableName = TRegisterMoney.TABLE_NAME)
public class TRegisterMoney {

    public static final String TABLE_NAME ="t_register_money";
    /**
     * String constants for callers; the field annotations in this class do not read them.
     */
    public static final String ADJUSTMENT_ID = "adjustment_id";
    public static final String STATE_TYPE ="state_type";
    public static final String AMOUNT ="amount";
    public static final String DIFF_AMOUNT ="diff_amount";
    public static final String REGISTER_DATETIME ="register_datetime";
    public static final String REGISTER_USER ="register_user";
    public static final String REGISTER_ID ="register_id";
    public static final String REGISTER_NO ="register_no";
    public static final String SHOP_CODE ="shop_code";
    public static final String SHOP_NAME ="shop_name";
    public static final String SHOP_OPEN_DATE ="shop_open_date";
    public static final String SHOP_ID ="shop_id";

    /**
     * Assigned by the database on insert and null until then.
     */
    @DatabaseField(generatedId = true)
    protected Long id;
    /**
     * The only primitive field here, so it defaults to 0 and cannot be null, unlike the Integer
     * and Long fields around it.
     */
    @DatabaseField
    protected int adjustmentId;
    @DatabaseField
    protected Integer stateType;
    @DatabaseField
    protected Integer amount;
    @DatabaseField
    protected Integer diffAmount;
    /**
     * Milliseconds since the epoch, reached only through the Timestamp getter and setter below.
     */
    @DatabaseField
    protected Long registerDatetime;
    @DatabaseField
    protected String registerUser;
    @DatabaseField
    protected Long registerId;
    @DatabaseField
    protected String registerNo;
    @DatabaseField
    protected String shopCode;
    @DatabaseField
    protected String shopName;
    /**
     * Kept as a String with no parsing, so its format is whatever the caller stores.
     */
    @DatabaseField
    protected String shopOpenDate;
    @DatabaseField
    protected Long shopId;
    /**
     * An Integer, so it is null on a new object until a value is set.
     */
    @DatabaseField
    protected Integer sendServer;

    // getter, setter methods

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getSendServer() {
        return sendServer;
    }

    public void setSendServer(Integer sendServer) {
        this.sendServer = sendServer;
    }



    public String getShopOpenDate() {
        return shopOpenDate;
    }

    public void setShopOpenDate(String shopOpenDate) {
        this.shopOpenDate = shopOpenDate;
    }

    public Long getRegisterId() {
        return registerId;
    }

    public void setRegisterId(Long registerId) {
        this.registerId = registerId;
    }

    public Integer getStateType() {
        return stateType;
    }

    public void setStateType(Integer stateType) {
        this.stateType = stateType;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getDiffAmount() {
        return diffAmount;
    }

    public void setDiffAmount(Integer diffAmount) {
        this.diffAmount = diffAmount;
    }

    /**
     * Builds a new Timestamp from the stored milliseconds on every call. Changing the returned
     * object does not change this entity. For example, a stored value of 1000 gives a Timestamp
     * one second after the epoch, and an empty column gives null.
     */
    public Timestamp getRegisterDatetime() {
        if(registerDatetime == null) {
            return null;
        }
        return new Timestamp(registerDatetime);
    }

    /**
     * Keeps only getTime() milliseconds, so sub-millisecond nanos are lost: a Timestamp whose
     * nanos are 123456789 reads back as 123000000. Null clears the stored value.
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

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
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

    public int getAdjustmentId() {
        return adjustmentId;
    }

    public void setAdjustmentId(int adjustmentId) {
        this.adjustmentId = adjustmentId;
    }
}
