/*
 * Maps one row of t_point_history, a point change tied to a customer id, a card number, a receipt
 * and a sequence number. No annotation sets a column name, so ORMLite names each column after its
 * Java field. Every field is a wrapper type, so any column may come back null. No uniqueness
 * constraint is declared, so repeated rows for the same receipt are allowed.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = TPointHistory.TABLE_NAME)
public class TPointHistory {

    public static final String TABLE_NAME ="t_point_history";

    /**
     * The database assigns this key on insert; it stays null on a new object until then.
     */
    @DatabaseField(generatedId = true)
    protected Long id;
    @DatabaseField
    protected Long custId;
    @DatabaseField
    protected String receiptNo;
    @DatabaseField
    protected Integer seqNo;
    @DatabaseField
    protected String custCardNo;
    /**
     * point and updateType are Integers with no range or sign check, so negative values and null
     * pass through unchanged.
     */
    @DatabaseField
    protected Integer point;
    @DatabaseField
    protected Integer updateType;
    /**
     * Stored as a Date here, while the register timestamps in the other entities are kept as long
     * numbers.
     */
    @DatabaseField
    protected Date registerDatetime;
    @DatabaseField
    protected String registerUser;



    // getter, setter methods

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCustId() {
        return custId;
    }

    public void setCustId(Long custId) {
        this.custId = custId;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }


    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getUpdateType() {
        return updateType;
    }

    public void setUpdateType(Integer updateType) {
        this.updateType = updateType;
    }

    public Date getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(Date registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
