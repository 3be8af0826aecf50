/*
 * Maps one row of m_shop_price to an ORMLite entity that holds a sale unit price number and five
 * courtesy discount values for a shop code and division. The primary key is divisionId, not
 * shopCode, so the local table holds at most one row per division. It fulfils
 * MasterUpdateResultModel with the timestamps, and takes both its code and its name from shopCode.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 店舗別価格設定マスタ
 *
 */
@DatabaseTable(tableName = MShopPrice.TABLE_NAME)
public class MShopPrice implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_shop_price";

    @DatabaseField
    protected String shopCode;

    /**
     * id = true marks divisionId as the key ORMLite uses for id-based queries, updates and
     * deletes; shopCode above carries no key or uniqueness setting in this mapping.
     */
    @DatabaseField(id = true)
    protected Long divisionId;

    @DatabaseField
    protected Integer saleUnitPriceNo;

    /**
     * The five courtesy discounts are separate boxed columns, each null when unset; no method here
     * combines or validates them.
     */
    @DatabaseField
    protected Integer courtesyDiscount1;

    @DatabaseField
    protected Integer courtesyDiscount2;

    @DatabaseField
    protected Integer courtesyDiscount3;

    @DatabaseField
    protected Integer courtesyDiscount4;

    @DatabaseField
    protected Integer courtesyDiscount5;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected String registerUser;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected String updateUser;

    @DatabaseField
    protected Long versionNo;

    @DatabaseField
    protected Integer delFlg;

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public Long getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Long divisionId) {
        this.divisionId = divisionId;
    }

    public Integer getSaleUnitPriceNo() {
        return saleUnitPriceNo;
    }

    public void setSaleUnitPriceNo(Integer saleUnitPriceNo) {
        this.saleUnitPriceNo = saleUnitPriceNo;
    }

    public Integer getCourtesyDiscount1() {
        return courtesyDiscount1;
    }

    public void setCourtesyDiscount1(Integer courtesyDiscount1) {
        this.courtesyDiscount1 = courtesyDiscount1;
    }

    public Integer getCourtesyDiscount2() {
        return courtesyDiscount2;
    }

    public void setCourtesyDiscount2(Integer courtesyDiscount2) {
        this.courtesyDiscount2 = courtesyDiscount2;
    }

    public Integer getCourtesyDiscount3() {
        return courtesyDiscount3;
    }

    public void setCourtesyDiscount3(Integer courtesyDiscount3) {
        this.courtesyDiscount3 = courtesyDiscount3;
    }

    public Integer getCourtesyDiscount4() {
        return courtesyDiscount4;
    }

    public void setCourtesyDiscount4(Integer courtesyDiscount4) {
        this.courtesyDiscount4 = courtesyDiscount4;
    }

    public Integer getCourtesyDiscount5() {
        return courtesyDiscount5;
    }

    public void setCourtesyDiscount5(Integer courtesyDiscount5) {
        this.courtesyDiscount5 = courtesyDiscount5;
    }

    @Override
    public Long getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(Long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    @Override
    public Long getUpdateDatetime() {
        return updateDatetime;
    }

    public void setUpdateDatetime(Long updateDatetime) {
        this.updateDatetime = updateDatetime;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    public Long getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(Long versionNo) {
        this.versionNo = versionNo;
    }

    public Integer getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(Integer delFlg) {
        this.delFlg = delFlg;
    }

    /**
     * String.valueOf on the shopCode string returns it unchanged, so "S001" stays "S001", but it
     * turns null into the text "null"; getCode and getName therefore differ only when shopCode is
     * null.
     */
    @Override
    public String getCode() {
        return String.valueOf(this.getShopCode());
    }

    /**
     * Returns shopCode itself, so the name reported through the interface is the code rather than
     * a descriptive label.
     */
    @Override
    public String getName() {
        return this.getShopCode();
    }
}
