/*
 * Serializable campaign record with a number, a name, a point expiry value and, for both the
 * proper and sale sides, a target amount total plus base and bonus rates. The CampaignModel
 * constructor copies only the planning number, leaving every other field null or 0. The response
 * constructor copies all the response fields shown but leaves the name null, so setCampaignName is
 * the only way to set it. getProperPointAmount and getSalePointAmount each combine the base and
 * bonus rates of their side.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.common.model.om.OmCampaignInfoResponseModel;

/**
 * おまかせキャンペーンデータモデル
 *
 */
public class OmCampaignModel implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * キャンペーン番号
     */
    private String campaignNo;

    /**
     * キャンペーン名
     */
    private String campaignName;

    /**
     * ポイント失効日
     */
    private int pointLimitDate;

    /**
     * 適正ポイント付与対象金額
     */
    private int properPointAmountTotal;

    /**
     * 適正ポイント還元率
     */
    private int properBasePoint;

    /**
     * Bonus part of the proper rate, added to properBasePoint by getProperPointAmount.
     */
    private int properBonusPoint;

    /**
     * セールポイント付与対象金額
     */
    private int salePointAmountTotal;

    /**
     * セールポイント還元率
     */
    private int saleBasePoint;

    /**
     * Bonus part of the sale rate, added to saleBasePoint by getSalePointAmount.
     */
    private int saleBonusPoint;

    /**
     * コンストラクタ
     *
     * @param campaignModel
     */
    public OmCampaignModel(CampaignModel campaignModel) {
        // Only the number is copied; rates and totals stay 0, so both combined rates return 0.
        this.campaignNo = campaignModel.getPlanningNo();
    }

    /**
     * コンストラクタ
     *
     * @param om
     */
    public OmCampaignModel(OmCampaignInfoResponseModel om) {
        // Each field is copied one to one from the response; the campaign name is not copied.
        this.campaignNo = om.cmpn_no;
        this.pointLimitDate = om.point_limit_date;
        this.properPointAmountTotal = om.proper_point_amt_total;
        this.properBasePoint = om.proper_base_point;
        this.properBonusPoint = om.proper_bonus_point;
        this.salePointAmountTotal = om.sale_point_amt_total;
        this.saleBasePoint = om.sale_base_point;
        this.saleBonusPoint = om.sale_bonus_point;
    }

    public String getCampaignNo() {
        return campaignNo;
    }

    public void setCampaignNo(String campaignNo) {
        this.campaignNo = campaignNo;
    }

    public String getCampaignName() {
        return campaignName;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public int getPointLimitDate() {
        return pointLimitDate;
    }

    public void setPointLimitDate(int pointLimitDate) {
        this.pointLimitDate = pointLimitDate;
    }

    public int getProperPointAmountTotal() {
        return properPointAmountTotal;
    }

    public void setProperPointAmountTotal(int totalPointLimitAmount) {
        this.properPointAmountTotal = totalPointLimitAmount;
    }

    public int getProperBasePoint() {
        return properBasePoint;
    }

    public void setProperBasePoint(int basePoint) {
        this.properBasePoint = basePoint;
    }

    public int getProperBonusPoint() {
        return properBonusPoint;
    }

    public void setProperBonusPoint(int bonusPoint) {
        this.properBonusPoint = bonusPoint;
    }

    public int getSalePointAmountTotal() {
        return salePointAmountTotal;
    }

    public void setSalePointAmountTotal(int specialSaleTotalPointLimitAmount) {
        this.salePointAmountTotal = specialSaleTotalPointLimitAmount;
    }

    public int getSaleBasePoint() {
        return saleBasePoint;
    }

    public void setSaleBasePoint(int specialSaleBasePoint) {
        this.saleBasePoint = specialSaleBasePoint;
    }

    public int getSaleBonusPoint() {
        return saleBonusPoint;
    }

    public void setSaleBonusPoint(int specialSaleBonusPoint) {
        this.saleBonusPoint = specialSaleBonusPoint;
    }

    /**
     * 適正ポイント付与率の取得
     */
    public int getProperPointAmount() {
        // A plain sum with no scaling; a base of 1 and a bonus of 2 give 3.
        return this.properBasePoint + this.properBonusPoint;
    }

    /**
     * セールポイント付与率
     */
    public int getSalePointAmount() {
        // The same sum for the sale side; a base of 2 and a bonus of 3 give 5.
        return this.saleBasePoint + this.saleBonusPoint;
    }
}
