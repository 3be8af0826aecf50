/*
 * Maps each row of the t_bill_om_info table to an object through ORMLite annotations, with string
 * constants naming every column. A row holds one receipt's data for the OM link: transaction key
 * and number, shop code, bill type, customer rank and type, the last point total, base and bonus
 * points, the amounts that earn points with and without tax, campaign number, expiry, calculation
 * date and a point-use flag. The getters and setters only copy values and check nothing. Several
 * column names match those in TBillOmCampaign.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * OM情報テーブル
 */
@DatabaseTable(tableName = TBillOmInfo.TABLE_NAME)
public class TBillOmInfo {

    public static final String TABLE_NAME = "t_bill_om_info";

    //以下、カラム名
    public static final String ID  = "id";
    /**
     * receiptNo, addPointBase, addPointBonus, pointTargetAmount, campaignNo, pointLimitDate and
     * the two register columns have the same names as in TBillOmCampaign, so code that matches
     * columns by name covers both tables.
     */
    public static final String RECEIPT_NO  = "receiptNo";
    public static final String TRANSACTION_KEY = "transactionKey";
    public static final String OM_SHOP_CODE = "omShopCode";
    public static final String BILL_TYPE = "billType";
    public static final String RANK_ID = "rankId";
    public static final String TRANSACTION_NO = "transactionNo";
    public static final String OM_CUSTOMER_TYPE = "omCustomerType";
    public static final String LAST_TOTAL_POINT = "lastTotalPoint";
    public static final String ADD_POINT_BASE = "addPointBase";
    public static final String ADD_POINT_BONUS = "addPointBonus";
    public static final String POINT_TARGET_AMOUNT = "pointTargetAmount";
    public static final String POINT_TARGET_AMOUNT_WITH_TAX = "pointTargetAmountWithTax";
    public static final String CAMPAIGN_NO = "campaignNo";
    public static final String POINT_LIMIT_DATE = "pointLimitDate";
    public static final String POINT_CALC_DATE = "pointCalcDate";
    public static final String POINT_USE_FLG = "pointUseFlg";
    public static final String REGISTER_DATETIME = "registerDatetime";
    public static final String REGISTER_USER = "registerUser";


    /**
     * generatedId makes the database assign the key on insert; ORMLite then sets id on the object,
     * so new rows leave it at 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    protected long id;  //主キー

    /**
     * receiptNo is the only field here marked uniqueCombo, so the constraint covers it alone and
     * the table holds at most one row per receipt number. campaignNo, unlike in TBillOmCampaign,
     * is in no key, so a second insert for the same receipt fails instead of adding a campaign.
     */
    @DatabaseField(columnName = RECEIPT_NO, uniqueCombo = true)
    protected String receiptNo;   //伝票番号

    /** 外部トランザクションキー */
    @DatabaseField(columnName = TRANSACTION_KEY)
    protected String transactionKey;

    /** OM店舗コード */
    @DatabaseField(columnName = OM_SHOP_CODE)
    protected String omShopCode;

    /** 取引種別 */
    @DatabaseField(columnName = BILL_TYPE)
    protected int billType;

    /** 顧客ランクID */
    @DatabaseField(columnName = RANK_ID)
    protected Integer rankId;

    /** アプリ連携時の伝票No*/
    @DatabaseField(columnName = TRANSACTION_NO)
    protected String transactionNo;

    /** OM顧客種別 */
    @DatabaseField(columnName = OM_CUSTOMER_TYPE)
    protected Integer omCustomerType;

    /** 最終更新時のポイント */
    @DatabaseField(columnName = LAST_TOTAL_POINT)
    protected int lastTotalPoint;

    /** 基本付与ポイント */
    @DatabaseField(columnName = ADD_POINT_BASE)
    protected int addPointBase;

    /** ボーナスポイント */
    @DatabaseField(columnName = ADD_POINT_BONUS)
    protected int addPointBonus;

    /** 自動付与ポイント対象金額 */
    @DatabaseField(columnName = POINT_TARGET_AMOUNT)
    protected int pointTargetAmount;

    /** 自動付与ポイント対象金額(税込) */
    @DatabaseField(columnName = POINT_TARGET_AMOUNT_WITH_TAX)
    protected int pointTargetAmountWithTax;

    /** キャンペーン番号 */
    @DatabaseField(columnName = CAMPAIGN_NO)
    protected String campaignNo;

    /** ポイントの有効期限 */
    @DatabaseField(columnName = POINT_LIMIT_DATE)
    protected Integer pointLimitDate;

    /** 計算日付 */
    @DatabaseField(columnName = POINT_CALC_DATE)
    protected int pointCalcDate;

    /** ポイントを使用するかのフラグ */
    @DatabaseField(columnName = POINT_USE_FLG)
    protected Integer pointUseFlg;

    /** レジスター日時 */
    @DatabaseField(columnName = REGISTER_DATETIME)
    protected long registerDatetime;

    /**レジスター・ユーザ */
    @DatabaseField(columnName = REGISTER_USER)
    protected String registerUser;

    // ----------------------
    // getter/setter
    // ----------------------
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public String getTransactionKey() {
        return transactionKey;
    }

    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    public String getOmShopCode() {
        return omShopCode;
    }

    public void setOmShopCode(String omShopCode) {
        this.omShopCode = omShopCode;
    }

    /**
     * Primitive int, so an unset bill type reads as 0 and cannot be told apart from a stored 0.
     */
    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * Boxed, so a row with no rank reads back as null, and callers must check before unboxing.
     */
    public Integer getRankId() {
        return rankId;
    }

    public void setRankId(Integer rankId) {
        this.rankId = rankId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public Integer getOmCustomerType() {
        return omCustomerType;
    }

    public void setOmCustomerType(Integer omCustomerType) {
        this.omCustomerType = omCustomerType;
    }

    /**
     * Returns the int field boxed as an Integer, so unlike the other Integer getters here it never
     * returns null; an unset value reads as 0.
     */
    public Integer getLastTotalPoint() {
        return this.lastTotalPoint;
    }

    public void setLastTotalPoint(int lastTotalPoint) {
        this.lastTotalPoint = lastTotalPoint;
    }

    public int getAddPointBase() {
        return addPointBase;
    }

    public void setAddPointBase(int addPointBase) {
        this.addPointBase = addPointBase;
    }

    public int getAddPointBonus() {
        return addPointBonus;
    }

    public void setAddPointBonus(int addPointBonus) {
        this.addPointBonus = addPointBonus;
    }

    public int getPointTargetAmount() {
        return pointTargetAmount;
    }

    public void setPointTargetAmount(int pointTargetAmount) {
        this.pointTargetAmount = pointTargetAmount;
    }

    /**
     * Kept apart from pointTargetAmount, and nothing here derives one from the other. A caller
     * that sets one amount must set the other itself, or it stays 0.
     */
    public int getPointTargetAmountWithTax() {
        return pointTargetAmountWithTax;
    }

    public void setPointTargetAmountWithTax(int pointTargetAmountWithTax) {
        this.pointTargetAmountWithTax = pointTargetAmountWithTax;
    }

    public String getCampaignNo() {
        return campaignNo;
    }

    public void setCampaignNo(String campaignNo) {
        this.campaignNo = campaignNo;
    }

    public Integer getPointLimitDate() {
        return pointLimitDate;
    }

    public void setPointLimitDate(Integer pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    /**
     * Primitive, unlike pointLimitDate, so a missing calculation date reads as 0 while a missing
     * expiry reads as null.
     */
    public int getPointCalcDate() {
        return pointCalcDate;
    }

    public void setPointCalcDate(int pointCalcDate) {
        this.pointCalcDate = pointCalcDate;
    }

    /**
     * Boxed, so the flag has three states: null when never set, plus whatever integer values
     * callers store.
     */
    public Integer getPointUseFlg() {
        return pointUseFlg;
    }

    public void setPointUseFlg(Integer pointUseFlg) {
        this.pointUseFlg = pointUseFlg;
    }

    /**
     * Stored as a raw long with no conversion; an unset value is 0.
     */
    public long getRegisterDatetime() {
        return registerDatetime;
    }

    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }
}
