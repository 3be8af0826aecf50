/*
 * Carries the point-related data for one transaction: amounts with and without tax, base and bonus
 * points, the balance before points are granted, member type and rank, and the transaction,
 * campaign and shop identifiers. It has no constructor logic; every field is filled through its
 * setter and read back unchanged. Boxed Integer fields stay null until set, while the int and long
 * fields default to 0. Being Serializable, it can be stored or passed whole.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * オンライン情報を保持するモデルクラスです
 */
public class OmInfoModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    // 購入金額合計（税抜）
    private int pointTargetAmount;

    // 購入金額合計（税込）
    private int pointTargetAmountWithTax;

    // 追加ポイント（基準分）
    private int addPointBase;

    // 追加ポイント（ボーナス分）
    private int addPointBonus;

    // ポイント付与前の所有ポイント
    protected int lastTotalPoint;

    // 顧客種別
    protected Integer omCustomerType;

    // ランクID
    private Integer rankId;

    /**
     * Receipt type, starting at 0 unless setBillType is called.
     */
    private int billType = 0;

    // 取引番号
    private String transactionNo;

    // キャンペーン番号
    private String campaignNo;

    // 取引用鍵
    private String transactionKey;

    // 店舗コード
    private String omShopCode;

    /**
     * Point expiry as a boxed Integer, so null means not set, as distinct from 0.
     */
    private Integer pointLimitDate;

    /**
     * Date used for point calculation; 0 until setPointCalcDate is called.
     */
    private int pointCalcDate;

    /**
     * Point-use flag; 0 until set.
     */
    private int pointUseFlg;

    /**
     * Registration time held as a long; 0 until setRegisterDatetime is called.
     */
    private long registerDatetime;

    /**
     * Name or id of the user who registered the record; null until set.
     */
    private String registerUser;

    /**
     * ゲッター：取引用鍵
     */
    public String getTransactionKey() {
        return transactionKey;
    }

    /**
     * セッター：取引用鍵
     */
    public void setTransactionKey(String transactionKey) {
        this.transactionKey = transactionKey;
    }

    /**
     * ゲッター：店舗コード
     */
    public String getOmShopCode() {
        return omShopCode;
    }

    /**
     * セッター：店舗コード
     */
    public void setOmShopCode(String omShopCode) {
        this.omShopCode = omShopCode;
    }

    /**
     * ゲッター：レシート種別
     */
    public int getBillType() {
        return billType;
    }

    /**
     * セッター：レシート種別
     */
    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * ゲッター：ランクID
     */
    public Integer getRankId() {
        // Boxed, so null means no rank has been set, which a primitive 0 could not express.
        return rankId;
    }

    /**
     * セッター：ランクID
     */
    public void setRankId(Integer rankId) {
        this.rankId = rankId;
    }

    /**
     * ゲッター：取引番号
     */
    public String getTransactionNo() {
        return transactionNo;
    }

    /**
     * セッター：取引番号
     */
    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    /**
     * ゲッター：顧客種別
     */
    public Integer getOmCustomerType() {
        // Held in a protected field, so subclasses and classes in this package can also read it
        // directly without this getter.
        return omCustomerType;
    }

    /**
     * セッター：顧客種別
     */
    public void setOmCustomerType(Integer omCustomerType) {
        this.omCustomerType = omCustomerType;
    }

    /**
     * ゲッター：ポイント付与前の所有ポイント
     */
    public int getLastTotalPoint() {
        // Balance before points are added; protected like omCustomerType, so subclasses may set it
        // directly.
        return lastTotalPoint;
    }

    /**
     * セッター：ポイント付与前の所有ポイント
     */
    public void setLastTotalPoint(int lastTotalPoint) {
        this.lastTotalPoint = lastTotalPoint;
    }

    /**
     * ゲッター：追加ポイント(基準部分)
     */
    public int getAddPointBase() {
        return addPointBase;
    }

    /**
     * セッター：追加ポイント(基準部分)
     */
    public void setAddPointBase(int addPointBase) {
        this.addPointBase = addPointBase;
    }

    /**
     * ゲッター：追加ポイント(ボーナス部分)
     */
    public int getAddPointBonus() {
        return addPointBonus;
    }

    /**
     * セッター：追加ポイント(ボーナス部分)
     */
    public void setAddPointBonus(int addPointBonus) {
        this.addPointBonus = addPointBonus;
    }

    /**
     * ゲッター：購入金額合計（税抜）
     */
    public int getPointTargetAmount() {
        return pointTargetAmount;
    }

    /**
     * セッター：購入金額合計（税抜）
     */
    public void setPointTargetAmount(int pointTargetAmount) {
        this.pointTargetAmount = pointTargetAmount;
    }

    /**
     * ゲッター：購入金額合計（税込）
     */
    public int getPointTargetAmountWithTax() {
        return pointTargetAmountWithTax;
    }

    /**
     * セッター：購入金額合計（税込）
     */
    public void setPointTargetAmountWithTax(int pointTargetAmountWithTax) {
        this.pointTargetAmountWithTax = pointTargetAmountWithTax;
    }

    /**
     * ゲッター：キャンペーン番号
     */
    public String getCampaignNo() {
        return campaignNo;
    }

    /**
     * セッター：キャンペーン番号
     */
    public void setCampaignNo(String campaignNo) {
        this.campaignNo = campaignNo;
    }

    /**
     * ゲッター：ポイント有効期限
     */
    public Integer getPointLimitDate() {
        return pointLimitDate;
    }

    /**
     * セッター：ポイント有効期限
     */
    public void setPointLimitDate(Integer pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    /**
     * ゲッター：ポイント算出日
     */
    public int getPointCalcDate() {
        return pointCalcDate;
    }

    /**
     * セッター：ポイント算出日
     */
    public void setPointCalcDate(int pointCalcDate) {
        this.pointCalcDate = pointCalcDate;
    }

    /**
     * ゲッター：ポイント利用フラグ
     */
    public int getPointUseFlg() {
        return pointUseFlg;
    }

    /**
     * セッター：ポイント利用フラグ
     */
    public void setPointUseFlg(int pointUseFlg) {
        this.pointUseFlg = pointUseFlg;
    }

    /**
     * ゲッター：登録日時
     */
    public long getRegisterDatetime() {
        return registerDatetime;
    }

    /**
     * セッター：登録日時
     */
    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    /**
     * ゲッター：登録ユーザー
     */
    public String getRegisterUser() {
        return registerUser;
    }

    /**
     * セッター：登録ユーザー
     */
    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

}
