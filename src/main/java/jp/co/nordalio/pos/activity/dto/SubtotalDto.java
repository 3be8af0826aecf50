/*
 * Collects the subtotal screen's state: discount settings and the discount master list, screen
 * mode and view flag, purchased items, the customer, point-target, coupon and campaign models, the
 * tax-inclusive price breakdown, point figures, button status values, payment types, the seller,
 * list position and print or display flags. Each accessor stores or returns its field as given
 * with no calculation, so relations such as subtotal, excise and price are kept by whoever fills
 * the DTO. Most point fields default to 0, pointUp defaults to 1, the three booleans default to
 * false, and discount starts at 0 as an Integer.
 */
package jp.co.nordalio.pos.activity.dto;

import java.util.List;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;
import jp.co.nordalio.pos.model.CampaignModel;
import jp.co.nordalio.pos.model.CouponModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.DiscountModel;
import jp.co.nordalio.pos.model.PaymentTypeListModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.model.PointTargetModel;
import jp.co.nordalio.pos.model.PurchaseModel;

/** 内税DTO. */
public class SubtotalDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**　会計値引き. */
    private Integer discount = 0;


    /** 値引き方法. */
    private String discountPrice;

    /** 値引きマスタリスト. */
    private List<DiscountModel> discountList;

    /** 画面モード. */
    private int mode;

    /** 画面表示フラグ. */
    public int viewModeFlg;

    /** 購入商品 & PIC情報（担当者情報リスト）. */
    private List<PurchaseModel> purchase;

    /** 会員情報. */
    private CustomerModel customerModel;

    /** ポイント付与対象情報. */
    private PointTargetModel pointTargetModel;

    /** クーポン情報. */
    private CouponModel couponModel;

    /** クーポン付与対象情報. */
    private CampaignModel campaignModel;

    /** ポイント利用. */
    private int usePoint = 0;

    /**　内税（本体金額）. */
    private int price;

    /**　消費税. */
    private int excise;

    /**　商品値引き. */
    private int productDiscount;

    /**　小計. */
    private int subtotal;

    /**　非課税対象額. */
    private int taxFree;

    /**　内税（総合計）. */
    private String totalMoney;

    /**　加算ポイント. */
    private int addPoint = 0;

    /**　ポイントアップ. */
    private int pointUp = 1;

    /**　ポイント減算. */
    private int lossPont = 0;

    /**　「領収書」ボタンの非活性制御. */
    private int receiptBtnBtnStatus;

    /**　「非課税にする」ボタンの非活性制御. */
    private int taxfreeBtnStatus;

    /** 会計選択画面からの遷移フラグ(合計が1円以下の場合). */
    private int discountImpossible;

    /** 現金で支払い. */
    private boolean cashPayFlg = false;

    /** 商品リスト（小計）. */
    private int subtotalAmount;

    /** 支払い種別モデルリスト. */
    private PaymentTypeListModel paymentTypeListModel;

    /** 印刷: 担当社員. */
    private PicModel sellerModel;

    /** 商品リスト位置. */
    private int position;

    /** 会計終了後、お客様に支払い金額を見せるかどうか */
    private boolean customerViewpayFlg = false;

    /** グリーンポイントの印刷フラグ. */
    private boolean pointReceiptFlg = false;

    /** グリーンポイントの差分値. */
    private int greenPointDiff = 0;

    /**
     * totalMoney is a String while the other amounts are ints, so code doing arithmetic on it must
     * parse it first.
     */
    public String getTotalMoney() {
        return totalMoney;
    }


    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }



    public PicModel getSellerModel() {
        return sellerModel;
    }


    /**
     * The reference is stored, not copied, so later changes to the PicModel show through this DTO.
     */
    public void setSellerModel(PicModel sellerModel) {
        this.sellerModel = sellerModel;
    }



    public boolean isCustomerViewpayFlg() {
        return customerViewpayFlg;
    }


    public void setCustomerViewpayFlg(boolean customerViewpayFlg) {
        this.customerViewpayFlg = customerViewpayFlg;
    }


    public int getPosition() {
        return position;
    }


    /**
     * A plain int defaulting to 0, unlike ProductDto, whose position starts at -1.
     */
    public void setPosition(int position) {
        this.position = position;
    }


    public int getSubtotalAmount() {
        return subtotalAmount;
    }


    public void setSubtotalAmount(int subtotalAmount) {
        this.subtotalAmount = subtotalAmount;
    }


    public boolean isCashPayFlg() {
        return cashPayFlg;
    }


    /**
     * The parameter is named testFlg but simply replaces cashPayFlg.
     */
    public void setCashPayFlg(boolean testFlg) {
        this.cashPayFlg = testFlg;
    }


    public PaymentTypeListModel getPaymentTypeListModel() {
        return paymentTypeListModel;
    }


    public void setPaymentTypeListModel(PaymentTypeListModel paymentTypeListModel) {
        this.paymentTypeListModel = paymentTypeListModel;
    }


    /**
     * Starts at 0, and no code here ties it to addPoint or usePoint.
     */
    public int getLossPont() {
        return lossPont;
    }


    public void setLossPont(int lossPont) {
        this.lossPont = lossPont;
    }


    public int getAddPoint() {
        return addPoint;
    }


    public void setAddPoint(int addPoint) {
        this.addPoint = addPoint;
    }


    /**
     * Defaults to 1, not 0 like the other point fields, so an untouched DTO reports 1.
     */
    public int getPointUp() {
        return pointUp;
    }


    public void setPointUp(int pointUp) {
        this.pointUp = pointUp;
    }


    public int getPrice() {
        return price;
    }


    public void setPrice(int price) {
        this.price = price;
    }


    /**
     * price, excise and productDiscount are stored independently; setting one never recalculates
     * the others.
     */
    public int getExcise() {
        return excise;
    }


    public void setExcise(int excise) {
        this.excise = excise;
    }


    public int getProductDiscount() {
        return productDiscount;
    }


    public void setProductDiscount(int productDiscount) {
        this.productDiscount = productDiscount;
    }


    /**
     * A boxed Integer starting at 0; setDiscount accepts null, after which unboxing the result
     * throws NullPointerException.
     */
    public Integer getDiscount() {
        return discount;
    }

    /**
     * setDiscount.
     * @param discount discount
     */
    public void setDiscount(Integer discount) {
        this.discount = discount;
    }


    public String getDiscountPrice() {
        return discountPrice;
    }


    /**
     * Held as a String, separate from the numeric discount field, and not parsed here.
     */
    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }


    public List<DiscountModel> getDiscountList() {
        return discountList;
    }


    /**
     * The list reference is kept as given, so the caller and this DTO share one list.
     */
    public void setDiscountList(List<DiscountModel> discountList) {
        this.discountList = discountList;
    }


    public int getMode() {
        return mode;
    }


    /**
     * An int here, whereas ProductDto holds its mode as a PosBillType.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Returns the stored list itself, so changes made through it alter the DTO's contents.
     */
    public List<PurchaseModel> getPurchase() {
        return purchase;
    }


    public void setPurchase(List<PurchaseModel> purchase) {
        this.purchase = purchase;
    }


    public int getViewModeFlg() {
        return viewModeFlg;
    }


    public void setViewModeFlg(int viewModeFlg) {
        this.viewModeFlg = viewModeFlg;
    }


    /**
     * Status values are plain ints, with no check of which values are allowed.
     */
    public int getReceiptBtnBtnStatus() {
        return receiptBtnBtnStatus;
    }


    public void setReceiptBtnBtnStatus(int receiptBtnBtnStatus) {
        this.receiptBtnBtnStatus = receiptBtnBtnStatus;
    }


    public int getTaxfreeBtnStatus() {
        return taxfreeBtnStatus;
    }


    public void setTaxfreeBtnStatus(int taxfreeBtnStatus) {
        this.taxfreeBtnStatus = taxfreeBtnStatus;
    }


    public int getDiscountImpossible() {
        return discountImpossible;
    }


    /**
     * Stored as an int rather than a boolean, with no range check.
     */
    public void setDiscountImpossible(int discountImpossible) {
        this.discountImpossible = discountImpossible;
    }

    public int getTaxFree() {
        return taxFree;
    }


    public void setTaxFree(int taxFree) {
        // taxFree is set independently of taxfreeBtnStatus, and neither updates the other.
        this.taxFree = taxFree;
    }


    public int getSubtotal() {
        return subtotal;
    }


    public void setSubtotal(int subtotal) {
        this.subtotal = subtotal;
    }


    public CustomerModel getCustomerModel() {
        return customerModel;
    }


    public void setCustomerModel(CustomerModel customerModel) {
        this.customerModel = customerModel;
    }


    public PointTargetModel getPointTargetModel() {
        return pointTargetModel;
    }


    public void setPointTargetModel(PointTargetModel pointTargetModel) {
        this.pointTargetModel = pointTargetModel;
    }


    public CouponModel getCouponModel() {
        return couponModel;
    }


    public void setCouponModel(CouponModel couponModel) {
        this.couponModel = couponModel;
    }


    public int getUsePoint() {
        return usePoint;
    }


    /**
     * Starts at 0, and nothing here checks it against any other field.
     */
    public void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
    }


    public boolean isPointReceiptFlg() {
        return pointReceiptFlg;
    }


    public void setPointReceiptFlg(boolean pointReceiptFlg) {
        this.pointReceiptFlg = pointReceiptFlg;
    }


    public CampaignModel getCampaignModel() {
        return campaignModel;
    }


    public void setCampaignModel(CampaignModel campaignModel) {
        this.campaignModel = campaignModel;
    }


    /**
     * subtotalWithOut is declared below its accessors, which Java allows, and it defaults to 0.
     */
    public int getSubtotalWithOut() {
        return subtotalWithOut;
    }


    public void setSubtotalWithOut(int subtotalWithOut) {
        this.subtotalWithOut = subtotalWithOut;
    }


    /** 消費税を含まない商品合計. */
    private int subtotalWithOut;


    /**
     * Starts at 0 until set and is stored as given, so negative differences are kept too.
     */
    public int getGreenPointDiff() {
        return greenPointDiff;
    }


    public void setGreenPointDiff(int greenPointDiff) {
        this.greenPointDiff = greenPointDiff;
    }

}
