/*
 * Holds one member's profile and point balances for use at the register, built from one of three
 * sources: a simple customer JSON, a member lookup result, or a member lookup result plus a point
 * lookup result. Only the third constructor fills the point totals and the per-campaign point
 * list, turning each campaign entry into an OmPointModel. Campaign lists, the selected campaign,
 * point-calculation amounts and the calculation date are never filled by a constructor; they are
 * filled later through setters. Because the class is Serializable, every field type it holds must
 * also be serializable for the object to be written out.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerCodeReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.DateUtil;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * オンライン会員情報を保持するモデルクラスです。
 */
public class OmCustomerModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    // 会員カード番号
    private String cardNo;

    // 会員種別
    private int type;

    // 会員ステータス
    private int status;

    // 有効期限
    private String expirationDate;

    // ポイント有効期限
    private Integer pointLimitDate = null;

    // 姓
    private String lastName;

    // 名
    private String firstName;

    // セイ
    private String lastNameKana;

    // メイ
    private String firstNameKana;

    // 当年購入実績
    private long currentYearSum;

    // 前年購入実績
    private long lastYearSum;

    // ランクID
    private int rankId;

    // ランク名称
    private String rankName;

    // 所有ポイント 合計
    private int ownPointTotal;

    // 通常所有ポイント
    private int normalPointTotal;

    // 期間・数量限定所有ポイント 合計
    private int limitPointTotal;

    // 期間・数量限定所有ポイント 詳細
    private List<OmPointModel> pointInfo = new ArrayList<>();

    /**
     * Campaign list uses this package's OmCampaignModel, not the common JSON type of the same
     * simple name read in the third constructor; it stays null until setCampaign is called.
     */
    private List<OmCampaignModel> campaign = null;
    /**
     * Selected campaign; null until setSelectCampaign is called, so callers must check for null
     * before using it.
     */
    private CampaignModel selectCampaign = null;

    // ポイント・単品着色対象金額
    private int addPointBase;
    // ポイント・着色後対象金額
    private int addPointBonus;
    // 付与ポイント算出のための日付
    private int calcDate;

    /**
     * コンストラクタです。
     * 
     * @param jsonModel
     *            オンライン会員情報
     */
    public OmCustomerModel(CustomerJsonModel jsonModel) {
        // Copies the card number, the kana and kanji names and both yearly purchase totals from
        // the JSON; rank, point totals and pointInfo keep their defaults (0 and an empty list).
        this.cardNo = jsonModel.cardNo;
        // Type and status are fixed at 1 and the expiration date is a constant string here, not
        // read from the JSON.
        type = 1;
        status = 1;
        expirationDate = "2020/03/01";
        this.lastName = jsonModel.lastName;
        this.firstName = jsonModel.firstName;
        this.lastNameKana = jsonModel.lastNameKana;
        this.firstNameKana = jsonModel.firstNameKana;
        this.currentYearSum = jsonModel.currentYearSum;
        this.lastYearSum = jsonModel.lastYearSum;

    }

    /**
     * コンストラクタです。
     * 
     * @param param
     *            オンライン会員情報
     */
    public OmCustomerModel(OmCustomerCodeReferenceResultJsonModel param) {
        // Reads the member number plus type, status and rank from the nested lookup result;
        // expirationDate stays null and all point totals stay 0.
        this.cardNo = param.kaiin_no;
        // NumberUtils.toInt returns 0 for null or non-numeric text, so a missing kaiin_type gives
        // type 0 instead of an exception.
        type = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_type);
        status = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_status);
        rankId = param.rs_get_cus_kaiin_info.rank_id;
        rankName = param.rs_get_cus_kaiin_info.rank_name;
        type = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_type);
        status = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_status);

    }

    /**
     * コンストラクタです。
     * 
     * @param param
     *            オンライン会員情報
     * @param point
     *            ポイント情報
     */
    public OmCustomerModel(OmCustomerCodeReferenceResultJsonModel param, OmPointReferenceResultJsonModel point) {
        // Same member fields as the lookup-only constructor, plus the point data; point_limit_date
        // is turned into text with String.valueOf and converted from yyyyMMdd to the
        // slash-separated form before it is stored in expirationDate, not in pointLimitDate.
        this.cardNo = param.kaiin_no;
        type = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_type);
        status = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_status);
        rankId = param.rs_get_cus_kaiin_info.rank_id;
        rankName = param.rs_get_cus_kaiin_info.rank_name;

        // yyyyMMdd -> yyyy/MM/ddに変換
        this.expirationDate = DateUtil.convert(String.valueOf(point.point_limit_date),
                DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
        type = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_type);
        status = NumberUtils.toInt(param.rs_get_cus_kaiin_info.kaiin_status);

        // Point totals are copied as given; nothing here checks that own equals normal plus limit.
        ownPointTotal = point.own_point_total;
        normalPointTotal = point.normal_point_total;
        limitPointTotal = point.limit_point_total;
        // The loop variable is fully qualified because this package has its own OmCampaignModel;
        // entries are kept in the order the point lookup returned them.
        for (jp.co.nordalio.pos.common.model.om.OmCampaignModel model : point.rs_gt_cmpn_point) {
            // Each campaign entry becomes one OmPointModel, which parses its use flag with a
            // default of 1.
            pointInfo.add(new OmPointModel(model));
        }
    }

    /**
     * 会員カード番号を取得します。
     * 
     * @return 会員カード番号
     */
    public String getCardNo() {
        return cardNo;
    }

    /**
     * 会員種別を取得します。
     * 
     * @return 会員種別
     */
    public int getType() {
        return type;
    }

    /**
     * 会員種別を設定します。
     * 
     * @param type
     *            会員種別
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * 会員ステータスを取得します。
     * 
     * @return 会員ステータス
     */
    public int getStatus() {
        return status;
    }

    /**
     * 会員ステータスを設定します。
     * 
     * @param status
     *            会員ステータス
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 有効期限を取得します。
     * 
     * @return 有効期限
     */
    public String getExpirationDate() {
        // Null after the lookup-only constructor; a constant after the JSON constructor; converted
        // text after the point constructor.
        return expirationDate;
    }

    /**
     * 有効期限を設定します。
     * 
     * @param expirationDate
     *            有効期限
     */
    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * ポイント有効期限を取得します。
     * 
     * @return ポイント有効期限
     */
    public Integer getPointLimitDate() {
        // No constructor fills this; it stays null until setPointLimitDate is called.
        return pointLimitDate;
    }

    /**
     * ポイント有効期限を設定します。
     * 
     * @param pointLimitDate
     *            ポイント有効期限
     */
    public void setPointLimitDate(Integer pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    /**
     * 姓を取得します。
     * 
     * @return 姓
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * 名を取得します。
     * 
     * @return 名
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * セイを取得します。
     * 
     * @return セイ
     */
    public String getLastNameKana() {
        return lastNameKana;
    }

    /**
     * メイを取得します。
     * 
     * @return メイ
     */
    public String getFirstNameKana() {
        return firstNameKana;
    }

    /**
     * 当年購入実績を取得します。
     * 
     * @return 当年購入実績
     */
    public long getCurrentYearSum() {
        return currentYearSum;
    }

    /**
     * 前年購入実績を設定します。
     * 
     * @param lastYearSum
     *            前年購入実績
     */
    public void setLastYearSum(long lastYearSum) {
        // lastYearSum is the only purchase total with a setter; currentYearSum is fixed at
        // construction.
        this.lastYearSum = lastYearSum;
    }

    /**
     * 前年購入実績を取得します。
     * 
     * @return 前年購入実績
     */
    public long getLastYearSum() {
        return lastYearSum;
    }

    /**
     * ランクIDを取得します。
     * 
     * @return ランクID
     */
    public int getRankId() {
        return rankId;
    }

    /**
     * ランクIDを設定します。
     * 
     * @param rankId
     *            ランクID
     */
    public void setRankId(int rankId) {
        this.rankId = rankId;
    }

    /**
     * ランク名称を取得します。
     * 
     * @return ランク名称
     */
    public String getRankName() {
        return rankName;
    }

    /**
     * 所有ポイント 合計を取得します。
     * 
     * @return 所有ポイント 合計
     */
    public int getOwnPointTotal() {
        return ownPointTotal;
    }

    /**
     * 通常所有ポイントを取得します。
     * 
     * @return 通常所有ポイント
     */
    public int getNormalPointTotal() {
        return normalPointTotal;
    }

    /**
     * 期間・数量限定所有ポイント 合計を取得します。
     * 
     * @return 期間・数量限定所有ポイント 合計
     */
    public int getLimitPointTotal() {
        return limitPointTotal;
    }

    /**
     * ゲッター：ポイント・単品着色対象金額
     */
    public int getAddPointBase() {
        // Defaults to 0; only setAddPointBase changes it.
        return addPointBase;
    }

    /**
     * セッター：ポイント・単品着色対象金額
     */
    public void setAddPointBase(int addPointBase) {
        this.addPointBase = addPointBase;
    }

    /**
     * ゲッター：ポイント・着色後対象金額
     */
    public int getAddPointBonus() {
        return addPointBonus;
    }

    /**
     * セッター：ポイント・着色後対象金額
     */
    public void setAddPointBonus(int addPointBonus) {
        this.addPointBonus = addPointBonus;
    }

    /**
     * ゲッター：キャンペーン一覧情報
     */
    public List<OmCampaignModel> getCampaign() {
        return campaign;
    }

    /**
     * セッター：キャンペーン一覧情報
     */
    public void setCampaign(List<OmCampaignModel> campaign) {
        this.campaign = campaign;
    }

    /**
     * ゲッター：選択キャンペーン
     */
    public CampaignModel getSelectCampaign() {
        return selectCampaign;
    }

    /**
     * セッター：選択キャンペーン
     */
    public void setSelectCampaign(CampaignModel selectCampaign) {
        this.selectCampaign = selectCampaign;
    }

    /**
     * ゲッター：付与ポイント算出日
     */
    public int getCalcDate() {
        // Date used for point calculation; 0 until setCalcDate is called.
        return calcDate;
    }

    /**
     * セッター：付与ポイント算出日
     */
    public void setCalcDate(int calcDate) {
        this.calcDate = calcDate;
    }

    public List<OmPointModel> getPointInfo() {
        // Returns the live list, so adding or removing entries changes this model directly.
        return pointInfo;
    }

    public void setPointInfo(List<OmPointModel> pointInfo) {
        // Replaces the list built by the constructor; the old entries are dropped and a null
        // argument is stored as is.
        this.pointInfo = pointInfo;
    }
}
