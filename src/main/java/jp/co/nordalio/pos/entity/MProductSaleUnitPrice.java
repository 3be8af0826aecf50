/*
 * Maps one row of m_product_sale_unit_price through ORMLite, holding up to five sale unit prices
 * for a JAN code along with audit fields, a version number and a delete flag. janCode itself is
 * the primary key, so this table has at most one row per JAN, unlike MProduct, where the JAN is
 * paired with versionNo. As a MasterUpdateResultModel it gives the JAN as both code and name, and
 * its register and update datetimes through overridden getters.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 商品別単価マスタ
 */
@DatabaseTable(tableName = MProductSaleUnitPrice.TABLE_NAME)
public class MProductSaleUnitPrice implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_product_sale_unit_price";

    /** ID */
    @DatabaseField(id = true)
    protected String janCode;
    /** 単価1 */
    @DatabaseField
    protected Integer saleUnitPrice1;
    /** 単価2 */
    @DatabaseField
    protected Integer saleUnitPrice2;
    /** 単価3 */
    @DatabaseField
    protected Integer saleUnitPrice3;
    /** 単価4 */
    @DatabaseField
    protected Integer saleUnitPrice4;
    /** 単価5 */
    @DatabaseField
    protected Integer saleUnitPrice5;
    /** 登録日 */
    @DatabaseField
    protected Long registerDatetime;
    /** 登録者 */
    @DatabaseField
    protected String registerUser;
    /** 更新日 */
    @DatabaseField
    protected Long updateDatetime;
    /** 更新者 */
    @DatabaseField
    protected String updateUser;
    /** 改訂番号 */
    @DatabaseField
    protected Long versionNo;
    /** 削除フラグ */
    @DatabaseField
    protected Integer delFlg;

    /**
     * janCode is the primary key (id = true), so DAO lookups by id take the JAN string.
     */
    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    /**
     * Each of the five price slots is a separate nullable Integer column, read and written only
     * through its own getter and setter.
     */
    public Integer getSaleUnitPrice1() {
        return saleUnitPrice1;
    }

    public void setSaleUnitPrice1(Integer saleUnitPrice1) {
        this.saleUnitPrice1 = saleUnitPrice1;
    }

    public Integer getSaleUnitPrice2() {
        return saleUnitPrice2;
    }

    public void setSaleUnitPrice2(Integer saleUnitPrice2) {
        this.saleUnitPrice2 = saleUnitPrice2;
    }

    public Integer getSaleUnitPrice3() {
        return saleUnitPrice3;
    }

    public void setSaleUnitPrice3(Integer saleUnitPrice3) {
        this.saleUnitPrice3 = saleUnitPrice3;
    }

    public Integer getSaleUnitPrice4() {
        return saleUnitPrice4;
    }

    public void setSaleUnitPrice4(Integer saleUnitPrice4) {
        this.saleUnitPrice4 = saleUnitPrice4;
    }

    public Integer getSaleUnitPrice5() {
        return saleUnitPrice5;
    }

    public void setSaleUnitPrice5(Integer saleUnitPrice5) {
        this.saleUnitPrice5 = saleUnitPrice5;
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

    /**
     * versionNo is a plain column here and not part of any unique index, unlike in MProduct.
     */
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
     * String.valueOf on the String janCode resolves to the Object overload, so a null JAN yields
     * the text "null" rather than null; for janCode "A" it returns "A".
     */
    @Override
    public String getCode() {
        return String.valueOf(this.getJanCode());
    }

    /**
     * Returns janCode directly, so unlike getCode a null JAN gives null.
     */
    @Override
    public String getName() {
        return this.getJanCode();
    }
}
