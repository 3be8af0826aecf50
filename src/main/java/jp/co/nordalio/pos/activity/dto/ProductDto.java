/*
 * Carries the purchase state passed between product-related screens: bill mode, selected list
 * position, purchase list, cancel model, PIC list, the customer, campaign, point-target and coupon
 * models, a view-mode flag, a point calculation date, and a flag whose setter is setLordData.
 * Accessors only store and return references, so models passed in are shared with the caller
 * rather than copied. Several fields are public as well as having accessors, so they can be
 * changed either way.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.PicListModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseCancelModel;
import jp.co.nordalio.pos.model.PurchaseListModel;

/** 商品DTO. */
public class ProductDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * Public and also exposed through getMode/setMode, so direct writes and setMode reach the same
     * field.
     */
    public PosBillType mode;


    /**
     * Starts at -1 rather than 0 until setPosition is called, so callers can tell an unset
     * position from index 0.
     */
    private int position = -1;
    
    /** 購入リスト. */
    public PurchaseListModel purchaseListModel;

    /**　購入キャンセルモデル. */
    private PurchaseCancelModel purchaseCancelModel = new PurchaseCancelModel();

    /** PICリストモデル. */
    private PicListModel picListModel;

    /** 会員情報. */
    public CustomerModel customerModel;

    /** キャンペーン情報. */
    public CampaignModel campaignModel;

    /** ポイント付与対象情報. */
    public PointTargetModel pointTargetModel;

    /** 画面表示フラグ. */
    public int viewModeFlg;

    /** クーポン情報. */
    private CouponModel couponModel;

    /** グリーンポイントを加算する日. */
    private int omPointCalcDate;

    /** ローデータかどうか. */
    private boolean isLordData = false;

    /**
     * isLordData を取得します.
     * @return isLordData
     */
    public boolean isLordData() {
        return isLordData;
    }

    /**
     * isLordData を設定します.
     * @param isLordData isLordData
     */
    public void setLordData(boolean isLordData) {
        this.isLordData = isLordData;
    }

    /**
     * position を取得します.
     * @return position
     */
    public int getPosition() {
        // Returns -1 when setPosition has never been called.
        return position;
    }

    /**
     * position を設定します.
     * @param position position
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * purchaseListModel を取得します.
     * @return purchaseListModel
     */
    public PurchaseListModel getPurchaseListModel() {
        return purchaseListModel;
    }

    /**
     * purchaseListModel を設定します.
     * @param purchaseList purchaseListModel
     */
    public void setPurchaseListModel(PurchaseListModel purchaseList) {
        // The parameter is named purchaseList but is stored into purchaseListModel; the reference
        // is kept, not copied.
        this.purchaseListModel = purchaseList;
    }

    /**
     * picListModel を取得します.
     * @return picListModel
     */
    public PicListModel getPicListModel() {
        // Null until setPicListModel is called, because this field has no initialiser, unlike
        // purchaseCancelModel.
        return picListModel;
    }

    /**
     * picListModel を設定します.
     * @param picListModel picListModel
     */
    public void setPicListModel(PicListModel picListModel) {
        this.picListModel = picListModel;
    }

    /**
     * mode を取得します.
     * @return mode
     */
    public PosBillType getMode() {
        return mode;
    }

    /**
     * mode を設定します.
     * @param mode mode
     */
    public void setMode(PosBillType mode) {
        this.mode = mode;
    }

    /**
     * purchaseCancelModel を取得します.
     * @return purchaseCancelModel
     */
    public PurchaseCancelModel getPurchaseCancelModel() {
        // Non-null by default because the field starts as a new PurchaseCancelModel; only
        // setPurchaseCancelModel(null) makes it null.
        return purchaseCancelModel;
    }

    /**
     * purchaseCancelModel を設定します.
     * @param purchaseCancelModel purchaseCancelModel
     */
    public void setPurchaseCancelModel(PurchaseCancelModel purchaseCancelModel) {
        this.purchaseCancelModel = purchaseCancelModel;
    }

    /**
     * customerModel is also a public field, so this getter returns whatever was written to it
     * directly.
     */
    public CustomerModel getCustomerModel() {
        return customerModel;
    }

    public void setCustomerModel(CustomerModel customerModel) {
        this.customerModel = customerModel;
    }

    public CampaignModel getCampaignModel() {
        return campaignModel;
    }

    public void setCampaignModel(CampaignModel campaignModel) {
        this.campaignModel = campaignModel;
    }

    public PointTargetModel getPointTargetModel() {
        return pointTargetModel;
    }

    public void setPointTargetModel(PointTargetModel pointTargetModel) {
        this.pointTargetModel = pointTargetModel;
    }

    /**
     * A plain int defaulting to 0, and no allowed values are checked.
     */
    public int getViewModeFlg() {
        return viewModeFlg;
    }

    public void setViewModeFlg(int viewModeFlg) {
        this.viewModeFlg = viewModeFlg;
    }


    /**
     * Private with no initialiser, so it is null until setCouponModel is called.
     */
    public CouponModel getCouponModel() {
        return couponModel;
    }


    public void setCouponModel(CouponModel couponModel) {
        this.couponModel = couponModel;
    }

    /**
     * Stored as an int rather than a date type, and its value is not validated here.
     */
    public int getOmPointCalcDate() {
        return omPointCalcDate;
    }

    public void setOmPointCalcDate(int omPointCalcDate) {
        this.omPointCalcDate = omPointCalcDate;
    }
}
