/*
 * Maps one m_payment row for ORMLite and exposes its name, change and cash types and its
 * paymentTypeId. Through MasterUpdateResultModel the key serves as code and paymentName as name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 支払方法マスタ
 *
 * sortNo was added by the version 26 upgrade.
 */
@DatabaseTable(tableName = MPayment.TABLE_NAME)
public class MPayment implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_payment";

    @DatabaseField(id = true)
    protected Long paymentId;

    @DatabaseField
    protected String paymentName;

    /** 釣銭区分 */
    @DatabaseField
    protected int paymentChangeType;

    /**
     * Has the same name as the key of MPaymentType, so a payment row can be matched to a payment
     * type by this value; it is a Long and may be null.
     */
    @DatabaseField
    protected Long paymentTypeId;

    @DatabaseField
    protected int sortNo;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    /** 現金区分 */
    @DatabaseField
    protected int cashType;

    public Long getPaymentId() {
        return paymentId;
    }

    public String getPaymentName() {
        return paymentName;
    }

    public int getPaymentChangeType() {
        return paymentChangeType;
    }

    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public int getCashType() {
        return cashType;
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
        // paymentId 4 gives "4"; a null key gives "null".
        return String.valueOf(this.getPaymentId());
    }

    @Override
    public String getName() {
        return this.getPaymentName();
    }
}
