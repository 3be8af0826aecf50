/*
 * Holds one campaign's point balance for a member: campaign number and name, points held, expiry
 * date, the store group where the points can be used, and a use flag. Built from one campaign
 * entry of the point lookup; after that, setters allow callers to change each value.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * ポイント情報を保持するモデルクラスです
 */
public class OmPointModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    // キャンペーン番号
    private String campaignNo;
    // キャンペーン名称
    private String campaignName;
    // 保有ポイント
    private int point;
    // ポイント有効期限
    private int pointLimitDate;
    // 利用可店舗
    private String storeGroupName;
    // ポイント可否
    private int useFlg;

    /**
     * Copies the JSON entry's fields one to one; only the use flag is parsed.
     */
    public OmPointModel(jp.co.nordalio.pos.common.model.om.OmCampaignModel model) {
        this.campaignNo = model.cmpn_no;
        this.campaignName = model.cmpn_name;
        this.point = model.own_point;
        // Expiry kept as the int the JSON entry supplies; it is not converted to a date string
        // here.
        this.pointLimitDate = model.point_limit_date;
        this.storeGroupName = model.avail_store_grp_name;
        // 数値でない場合は利用可(1)とする
        this.useFlg = NumberUtils.toInt(model.allow_use_flg, 1);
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
     * ゲッター：キャンペーン名称
     */
    public String getCampaignName() {
        return campaignName;
    }

    /**
     * セッター：キャンペーン名称
     */
    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    /**
     * ゲッター：保有ポイント
     */
    public int getPoint() {
        return point;
    }

    /**
     * セッター：保有ポイント
     */
    public void setPoint(int point) {
        this.point = point;
    }

    /**
     * ゲッター：ポイント有効期限
     */
    public int getPointLimitDate() {
        return pointLimitDate;
    }

    /**
     * セッター：ポイント有効期限
     */
    public void setPointLimitDate(int pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    /**
     * ゲッター：利用可店舗
     */
    public String getStoreGroupName() {
        return storeGroupName;
    }

    /**
     * セッター：利用可店舗
     */
    public void setStoreGroupName(String storeGroupName) {
        this.storeGroupName = storeGroupName;
    }

    /**
     * ゲッター：ポイント可否
     */
    public int getUseFlg() {
        // 1 means usable, including when the source value was missing or not a number.
        return useFlg;
    }

    /**
     * セッター：ポイント可否
     */
    public void setUseFlg(int useFlg) {
        this.useFlg = useFlg;
    }
}
