/*
 * Maps each row of the t_bill_om_campaign table to an object through ORMLite annotations. Each
 * annotated field is one column, and the string constants supply the column names, so queries can
 * name columns without literals. A row ties one campaign to one receipt. It holds base and bonus
 * points, the amount that earns points and an optional expiry, keyed by an id the database
 * generates. The getters and setters only read and write the fields and check nothing.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * OM連携時のキャンペーン情報テーブル
 */
@DatabaseTable(tableName = TBillOmCampaign.TABLE_NAME)
public class TBillOmCampaign {

    public static final String TABLE_NAME = "t_bill_om_campaign";

    //以下、カラム名
    public static final String ID  = "id";
    /**
     * Column names in this table are camelCase and equal the field names; keeping queries on these
     * constants keeps them in step with the annotations below.
     */
    public static final String RECEIPT_NO  = "receiptNo";
    public static final String ADD_POINT_BASE = "addPointBase";
    public static final String ADD_POINT_BONUS = "addPointBonus";
    public static final String POINT_TARGET_AMOUNT = "pointTargetAmount";
    public static final String CAMPAIGN_NO = "campaignNo";
    public static final String POINT_LIMIT_DATE = "pointLimitDate";
    public static final String REGISTER_DATETIME = "registerDatetime";
    public static final String REGISTER_USER = "registerUser";


    /**
     * generatedId lets the database assign the key on insert, and ORMLite writes the new value
     * back into id after a create, so new rows leave it at 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    protected long id;  //主キー

    /**
     * receiptNo and campaignNo both carry uniqueCombo, so ORMLite builds one unique constraint
     * over the pair: a receipt may hold several campaigns, but each campaign number only once per
     * receipt.
     */
    @DatabaseField(columnName = RECEIPT_NO, uniqueCombo = true)
    protected String receiptNo;   //伝票番号

    /** 基本付与ポイント */
    @DatabaseField(columnName = ADD_POINT_BASE)
    protected int addPointBase;

    /** ボーナスポイント */
    @DatabaseField(columnName = ADD_POINT_BONUS)
    protected int addPointBonus;

    /** 自動付与ポイント対象金額 */
    @DatabaseField(columnName = POINT_TARGET_AMOUNT)
    protected int pointTargetAmount;

    /** キャンペーン番号 */
    @DatabaseField(columnName = CAMPAIGN_NO, uniqueCombo = true)
    protected String campaignNo;

    /** ポイントの有効期限 */
    @DatabaseField(columnName = POINT_LIMIT_DATE)
    protected Integer pointLimitDate;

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

    /**
     * The point and amount fields are primitive int, so a row saved without them reads back as 0,
     * not null.
     */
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

    public String getCampaignNo() {
        return campaignNo;
    }

    public void setCampaignNo(String campaignNo) {
        this.campaignNo = campaignNo;
    }

    /**
     * Boxed, unlike the point fields, so a missing expiry reads back as null; unboxing it without
     * a check throws NullPointerException.
     */
    public Integer getPointLimitDate() {
        return pointLimitDate;
    }

    public void setPointLimitDate(Integer pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }


    /**
     * Stored as a raw long with no conversion here; an unset value is 0.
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
