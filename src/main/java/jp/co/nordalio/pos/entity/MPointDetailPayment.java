/*
 * Maps one row of m_point_detail_payment through ORMLite. For a payment type id it holds an apply
 * flag, two reduction rates, a priority and a delete flag, with columns named after the fields and
 * Id as the primary key.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * ポイント利用支払方法マスタ
 */
@DatabaseTable(tableName = MPointDetailPayment.TABLE_NAME)
public class MPointDetailPayment {

    public static final String TABLE_NAME = "m_point_detail_payment";

    /** id */
    @DatabaseField(id = true)
    protected Long Id;
    /** 支払方法ID */
    @DatabaseField
    protected Long paymentTypeId;
    /** 適用フラグ */
    @DatabaseField
    protected Integer applyFlg;
    /** ポイント充当率 */
    @DatabaseField
    protected BigDecimal reductionRateP;
    /** 支払金充当率 */
    @DatabaseField
    protected BigDecimal reductionRateS;
    /** 優先順位 */
    @DatabaseField
    protected Integer priority;
    /** 削除フラグ */
    @DatabaseField
    protected Integer delFlg;

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public Long getPaymentTypeId() {
        return this.paymentTypeId;
    }

    public void setPaymentTypeId(Long paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public Integer getApplyFlg() {
        return this.applyFlg;
    }

    public void setApplyFlg(Integer applyFlg) {
        this.applyFlg = applyFlg;
    }

    /**
     * Both reduction rates are BigDecimal, so a fractional rate such as 0.05 is kept exactly,
     * which a double could not do; like every boxed field here they may be null.
     */
    public BigDecimal getReductionRateP() {
        return this.reductionRateP;
    }

    public void setReductionRateP(BigDecimal reductionRateP) {
        this.reductionRateP = reductionRateP;
    }

    public BigDecimal getReductionRateS() {
        return this.reductionRateS;
    }

    public void setReductionRateS(BigDecimal reductionRateS) {
        this.reductionRateS = reductionRateS;
    }

    public Integer getPriority() {
        return this.priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getDelFlg() {
        return this.delFlg;
    }

    public void setDelFlg(Integer delFlg) {
        this.delFlg = delFlg;
    }
}
