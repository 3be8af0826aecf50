/*
 * Maps one row of the m_shop table to an object that ORMLite reads and writes through the
 * annotated fields, with one getter and setter pair per column. Besides the column accessors, it
 * fulfils MasterUpdateResultModel by exposing the register and update timestamps. It also derives
 * a code from the numeric shop id and a name from the shop name. No method holds logic beyond
 * those two derivations, so every value seen is exactly what was last loaded from the table or
 * last set by a caller.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 店舗マスタ
 *
 */
@DatabaseTable(tableName = MShop.TABLE_NAME)
public class MShop implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_shop";

    /**
     * id = true makes shopId the primary key that ORMLite uses for id-based lookups, updates and
     * deletes; since no column name is given, the field name serves as the column name.
     */
    @DatabaseField(id = true)
    protected Long shopId;

    @DatabaseField
    protected String shopCode;

    @DatabaseField
    protected Long registrationId;

    @DatabaseField
    protected String shopName;

    @DatabaseField
    protected String searchName;

    @DatabaseField
    protected String shopReceiptDispName2;

    @DatabaseField
    protected String shopZipCode1;

    @DatabaseField
    protected String shopZipCode2;

    @DatabaseField
    protected String shopAddress1;

    @DatabaseField
    protected String shopAddress2;

    @DatabaseField
    protected String tel;

    @DatabaseField
    protected String fax;

    @DatabaseField
    protected Long shopEmployeeId;

    /**
     * DataType.BYTE_ARRAY tells ORMLite to persist the array's bytes as they are in this column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    protected byte[] receiptImg;

    @DatabaseField
    protected String receiptImgFilename;

    @DatabaseField
    protected String receiptImgContentType;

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

    @DatabaseField
    protected Integer customerViewFlg;

    /**
     * Unlike the Integer flags around it, sellerFlg is a primitive int: it reads as 0 on a fresh
     * object and can never be null, so callers may compare it without a null check.
     */
    @DatabaseField
    protected int sellerFlg;

    @DatabaseField
    protected String receiptFooterComment;

    /**
     * Primitive like sellerFlg, so an object that was never set reports 0 here rather than null.
     */
    @DatabaseField
    protected int receiptPrintFlg;

    @DatabaseField
    protected String omShopCode;

    @DatabaseField
    protected Integer pointUseFlg;

    @DatabaseField
    protected int telPointUseFlg;

    @DatabaseField
    protected Integer outerLimitsUseFlg;

    @DatabaseField
    protected Long olStoresId;

    /**
     * Returns null for a new, unsaved object, since the key is a boxed Long with no default.
     */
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

    public Long getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(Long registrationId) {
        this.registrationId = registrationId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getShopReceiptDispName2() {
        return shopReceiptDispName2;
    }

    public void setShopReceiptDispName2(String shopReceiptDispName2) {
        this.shopReceiptDispName2 = shopReceiptDispName2;
    }

    public String getShopZipCode1() {
        return shopZipCode1;
    }

    public void setShopZipCode1(String shopZipCode1) {
        this.shopZipCode1 = shopZipCode1;
    }

    public String getShopZipCode2() {
        return shopZipCode2;
    }

    public void setShopZipCode2(String shopZipCode2) {
        this.shopZipCode2 = shopZipCode2;
    }

    public String getShopAddress1() {
        return shopAddress1;
    }

    public void setShopAddress1(String shopAddress1) {
        this.shopAddress1 = shopAddress1;
    }

    public String getShopAddress2() {
        return shopAddress2;
    }

    public void setShopAddress2(String shopAddress2) {
        this.shopAddress2 = shopAddress2;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public Long getShopEmployeeId() {
        return shopEmployeeId;
    }

    public void setShopEmployeeId(Long shopEmployeeId) {
        this.shopEmployeeId = shopEmployeeId;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to its elements alter this
     * entity's image data.
     */
    public byte[] getReceiptImg() {
        return receiptImg;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits by the caller show
     * through.
     */
    public void setReceiptImg(byte[] receiptImgFile) {
        this.receiptImg = receiptImgFile;
    }

    public String getReceiptImgFilename() {
        return receiptImgFilename;
    }

    public void setReceiptImgFilename(String receiptImgFilename) {
        this.receiptImgFilename = receiptImgFilename;
    }

    public String getReceiptImgContentType() {
        return receiptImgContentType;
    }

    public void setReceiptImgContentType(String receiptImgContentType) {
        this.receiptImgContentType = receiptImgContentType;
    }

    /**
     * Declared by MasterUpdateResultModel; returns the raw stored value, which is null until set
     * or loaded.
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

    /**
     * Paired with getRegisterDatetime for the interface; like every accessor here, it does no
     * conversion and supplies no default.
     */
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

    /**
     * Boxed, so null means no value was loaded or set; code testing this flag must handle null
     * before unboxing.
     */
    public Integer getDelFlg() {
        return delFlg;
    }

    public void setDelFlg(Integer delFlg) {
        this.delFlg = delFlg;
    }

    public Integer getCustomerViewFlg() {
        return customerViewFlg;
    }

    public void setCustomerViewFlg(Integer customerViewFlg) {
        this.customerViewFlg = customerViewFlg;
    }

    public int getSellerFlg() {
        return sellerFlg;
    }

    public void setSellerFlg(int sellerFlg) {
        this.sellerFlg = sellerFlg;
    }

    /**
     * Builds the interface's code from the numeric primary key, not from shopCode: String.valueOf
     * on a Long gives "42" for shopId 42, and the four-letter text "null" when shopId is null.
     */
    @Override
    public String getCode() {
        return String.valueOf(this.getShopId());
    }

    /**
     * Returns shopName unchanged, so it is null whenever the name column is.
     */
    @Override
    public String getName() {
        return this.getShopName();
    }

    public String getReceiptFooterComment() {
        return receiptFooterComment;
    }

    public void setReceiptFooterComment(String receiptFooterComment) {
        this.receiptFooterComment = receiptFooterComment;
    }

    public int getReceiptPrintFlg() {
        return receiptPrintFlg;
    }

    public void setReceiptPrintFlg(int receiptPrintFlg) {
        this.receiptPrintFlg = receiptPrintFlg;
    }

    public String getOmShopCode() {
        return omShopCode;
    }

    public void setOmShopCode(String omShopCode) {
        this.omShopCode = omShopCode;
    }

    public Integer getPointUseFlg() {
        return pointUseFlg;
    }

    public void setPointUseFlg(Integer pointUseFlg) {
        this.pointUseFlg = pointUseFlg;
    }

    public int getTelPointUseFlg() {
        return telPointUseFlg;
    }

    public void setTelPointUseFlg(int telPointUseFlg) {
        this.telPointUseFlg = telPointUseFlg;
    }

    public Integer getOuterLimitsUseFlg() { return outerLimitsUseFlg; }

    public void setOuterLimitsUseFlg(Integer outerLimitsUseFlg) { this.outerLimitsUseFlg = outerLimitsUseFlg; }

    public Long getOlStoresId() { return olStoresId; }

    public void setOlStoresId(Long olStoresId) { this.olStoresId = olStoresId; }
}
