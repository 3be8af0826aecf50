/*
 * Maps one row of the m_point_application table through ORMLite and holds the point application
 * settings for sales that the class comment names. These settings are a validity flag and term, a
 * starting amount, sale-inclusion and tax conditions, a per-unit grant price, a rounding option
 * and a point-use flag. No field gives a columnName, so each column takes the field's name, and
 * renaming a field renames the column it binds to. All values are boxed, so any of them may be
 * null after a read.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 売上用ポイント適用情報マスタ
 */
@DatabaseTable(tableName = MPointApplication.TABLE_NAME)
public class MPointApplication {

    public static final String TABLE_NAME = "m_point_application";

    /** id */
    @DatabaseField(id = true)
    protected Long Id;
    /** 有効フラグ */
    @DatabaseField
    protected Integer useFlg;
    /** 有効期限区分 */
    @DatabaseField
    protected Integer expirationTermType;
    /** 有効期限 */
    @DatabaseField
    protected Integer expirationTerm;
    /** 金額開始 */
    @DatabaseField
    protected Integer startPrice;
    /** 売上加算条件 */
    @DatabaseField
    protected Integer saleIncludeFlg;
    /** 課税付与対象フラグ */
    @DatabaseField
    protected Integer taxApplyFlg;
    /** 付与単価 */
    @DatabaseField
    protected Integer applyUnitPrice;
    /** 計算結果丸め処理 */
    @DatabaseField
    protected Integer roundOpt;
    /** ポイント利用フラグ */
    @DatabaseField
    protected Integer salePointUseFlg;

    /**
     * Id is the primary key (id = true), so ORMLite DAO lookups, updates and deletes by id use
     * this value; its column is named Id with the capital letter, exactly as the field is written.
     */
    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    public Integer getUseFlg() {
        return this.useFlg;
    }

    public void setUseFlg(Integer useFlg) {
        this.useFlg = useFlg;
    }

    public Integer getExpirationTermType() {
        return this.expirationTermType;
    }

    public void setExpirationTermType(Integer expirationTermType) {
        this.expirationTermType = expirationTermType;
    }

    public Integer getExpirationTerm() {
        return this.expirationTerm;
    }

    public void setExpirationTerm(Integer expirationTerm) {
        this.expirationTerm = expirationTerm;
    }

    public Integer getStartPrice() {
        return this.startPrice;
    }

    public void setStartPrice(Integer startPrice) {
        this.startPrice = startPrice;
    }

    public Integer getSaleIncludeFlg() {
        return this.saleIncludeFlg;
    }

    public void setSaleIncludeFlg(Integer saleIncludeFlg) {
        this.saleIncludeFlg = saleIncludeFlg;
    }

    public Integer getTaxApplyFlg() {
        return this.taxApplyFlg;
    }

    public void setTaxApplyFlg(Integer taxApplyFlg) {
        this.taxApplyFlg = taxApplyFlg;
    }

    public Integer getApplyUnitPrice() {
        return this.applyUnitPrice;
    }

    public void setApplyUnitPrice(Integer applyUnitPrice) {
        this.applyUnitPrice = applyUnitPrice;
    }

    public Integer getRoundOpt() {
        return this.roundOpt;
    }

    public void setRoundOpt(Integer roundOpt) {
        this.roundOpt = roundOpt;
    }

    public Integer getSalePointUseFlg() {
        return this.salePointUseFlg;
    }

    public void setSalePointUseFlg(Integer salePointUseFlg) {
        this.salePointUseFlg = salePointUseFlg;
    }
}
