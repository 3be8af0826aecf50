/*
 * Maps one product row of m_product through ORMLite and also serves as a MasterUpdateResultModel.
 * Through that interface it gives its JAN code as the code, its product name as the name, and its
 * register and update datetimes through overridden getters. productId is the primary key, while
 * janCode and versionNo form a composite unique index, so one JAN can appear in several rows as
 * long as each has a different versionNo. Other columns hold price, tax, division, classification,
 * discount, image, reduced-tax, category, color, size, point exclusion, audit and delete-flag
 * data.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 商品マスタ
 */
@DatabaseTable(tableName = MProduct.TABLE_NAME)
public class MProduct implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_product";

    /** 商品ID */
    @DatabaseField(id = true)
    protected Long productId;
    /** JAN */
    @DatabaseField(uniqueIndexName = "janCodeAndDelFlg", uniqueCombo = true)
    protected String janCode;
    /** 店内コード */
    @DatabaseField
    protected String instoreCode;
    /** 商品名 */
    @DatabaseField
    protected String productName;
    /** 商品名カナ */
    @DatabaseField
    protected String productNameKana;
    /** 売価 */
    @DatabaseField
    protected Integer sellingPrice;
    /** 消費税区分 */
    @DatabaseField
    protected Integer taxType;
    /** 部門ID */
    @DatabaseField
    protected Long divisionId;
    /** 分類1 */
    @DatabaseField
    protected Long classification1;
    /** 分類2 */
    @DatabaseField
    protected Long classification2;
    /** 分類3 */
    @DatabaseField
    protected Long classification3;
    /** Ps */
    @DatabaseField
    protected Integer ps;
    /** 値引き種別 */
    @DatabaseField
    protected Integer discountType;
    /** 画像ID */
    @DatabaseField
    protected Long imgId;
    /** 軽減税率ID */
    @DatabaseField
    protected Long reducedTaxId;
    /** カテゴリ */
    @DatabaseField
    protected String category;
    /** 色 */
    @DatabaseField
    protected String color;
    /** サイズ */
    @DatabaseField
    protected String size;
    /** ポイント除外対象 */
    @DatabaseField
    protected int exPointTargetType;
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
    @DatabaseField(uniqueIndexName = "janCodeAndDelFlg", uniqueCombo = true)
    protected Long versionNo;
    /** 削除フラグ */
    @DatabaseField
    protected Integer delFlg;

    /**
     * productId is the primary key (id = true), so ORMLite DAO calls by id, such as queryForId or
     * update, match on this value.
     */
    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    /**
     * janCode is one half of the composite unique index janCodeAndDelFlg, whose other column is
     * versionNo. For example, rows (A, 1) and (A, 2) can coexist, while a second (A, 1) is
     * rejected by the database once the index exists.
     */
    public String getJanCode() {
        return janCode;
    }

    public void setJanCode(String janCode) {
        this.janCode = janCode;
    }

    public String getInstoreCode() {
        return instoreCode;
    }

    public void setInstoreCode(String instoreCode) {
        this.instoreCode = instoreCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductNameKana() {
        return productNameKana;
    }

    public void setProductNameKana(String productNameKana) {
        this.productNameKana = productNameKana;
    }

    public Integer getSellingPrice() {
        return sellingPrice;
    }

    public void setSellingPrice(Integer sellingPrice) {
        this.sellingPrice = sellingPrice;
    }

    /**
     * taxType is stored as Integer but returned as int, so auto-unboxing throws
     * NullPointerException while the field is null, as on a new object or a row with a null
     * column. The int setter always boxes a value in.
     */
    public int getTaxType() {
        return taxType;
    }

    public void setTaxType(int taxType) {
        this.taxType = taxType;
    }

    public Long getDivisionId() {
        return divisionId;
    }

    public void setDivisionId(Long divisionId) {
        this.divisionId = divisionId;
    }

    public Long getClassification1() {
        return classification1;
    }

    public void setClassification1(Long classification1) {
        this.classification1 = classification1;
    }

    public Long getClassification2() {
        return classification2;
    }

    public void setClassification2(Long classification2) {
        this.classification2 = classification2;
    }

    public Long getClassification3() {
        return classification3;
    }

    public void setClassification3(Long classification3) {
        this.classification3 = classification3;
    }

    public Integer getPs() {
        return ps;
    }

    public void setPs(Integer ps) {
        this.ps = ps;
    }

    public Integer getDiscountType() {
        return discountType;
    }

    public void setDiscountType(Integer discountType) {
        this.discountType = discountType;
    }

    public Long getImgId() {
        return imgId;
    }

    public void setImgId(Long imgId) {
        this.imgId = imgId;
    }

    public Long getReducedTaxId() {
        return reducedTaxId;
    }

    public void setReducedTaxId(Long reducedTaxId) {
        this.reducedTaxId = reducedTaxId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * exPointTargetType is a primitive int, so a new object holds 0 until it is set, and this
     * getter never returns null.
     */
    public int getExPointTargetType() {
        return exPointTargetType;
    }

    public void setExPointTargetType(int exPointTargetType) {
        this.exPointTargetType = exPointTargetType;
    }

    /**
     * Interface override that returns the boxed field unchanged, so callers going through
     * MasterUpdateResultModel may get null.
     */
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
     * versionNo is the other half of the janCodeAndDelFlg unique index, so changing it on a row
     * must keep the (janCode, versionNo) pair distinct from every other row.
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
     * The interface code for this row is the JAN, not productId, so two versions of the same
     * product report the same code.
     */
    @Override
    public String getCode() {
        return this.getJanCode();
    }

    /**
     * The interface name is productName, which is null if it was never set.
     */
    @Override
    public String getName() {
        return this.getProductName();
    }

}
