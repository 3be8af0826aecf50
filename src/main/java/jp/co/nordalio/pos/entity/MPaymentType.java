/*
 * Maps one m_payment_type row for ORMLite, with getters for the name, securitiesFlg,
 * receiptPrintDiscreteType and delFlg. MasterUpdateResultModel sees the key as code and
 * paymentTypeName as name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 支払種別マスタ
 *
 * securitiesFlg, sortNo and receiptPrintDiscreteType were added by upgrades; older rows read as 0.
 */
@DatabaseTable(tableName = MPaymentType.TABLE_NAME)
public class MPaymentType implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_payment_type";

    @DatabaseField(id = true)
    protected Long paymentTypeId;

    @DatabaseField
    protected String paymentTypeName;

    /** 金券フラグ */
    @DatabaseField
    protected int securitiesFlg;

    @DatabaseField
    protected int sortNo;

    /**
     * A primitive int, so it always holds a number; a new instance starts at 0.
     */
    @DatabaseField
    protected int receiptPrintDiscreteType;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public Long getPaymentTypeId() {
        return paymentTypeId;
    }

    public String getPaymentTypeName() {
        return paymentTypeName;
    }

    public int getSecuritiesFlg() {
        return securitiesFlg;
    }

    public int getReceiptPrintDiscreteType() {
        return receiptPrintDiscreteType;
    }

    /**
     * delFlg is an Integer, so unlike the int columns it can be null and callers must check before
     * unboxing.
     */
    public Integer getDelFlg() {
        return delFlg;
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
        // paymentTypeId 2 gives "2"; a null key gives "null".
        return String.valueOf(this.getPaymentTypeId());
    }

    @Override
    public String getName() {
        return this.getPaymentTypeName();
    }
}
