/*
 * Serializable container for cancelling a purchase: the bill, payment data, two discount lists, a
 * related receipt number that defaults to "-1", a boxed subtotal, point history, coupon, per-line
 * detail, tax and calculation lists, and OM display and campaign data. clear() resets the object
 * for reuse in two ways: the three lists created at construction are emptied in place, so
 * references already held elsewhere see them empty, while every other reference field is set to
 * null. After clear(), getters for the nulled fields return null until new values are set.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PurchaseCancelModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 仕入キャンセル情報モデル
	 */
	private BillModel billModel;

	/**
	 * 支払情報リスト支払金計算させないために用いる
	 */
	private List<PaymentDataModel> paymentDataList = new ArrayList<>();

	/**
	 * 詳細割引情報（伝票内明細割引一覧表）モデルリスト
	 */
	private List<DiscountModel> discountDetailList = new ArrayList<>();

	/**
	 * 割引情報（伝票内割引一覧表）
	 */
	private List<DiscountModel> discountList = new ArrayList<>();

	/**
	 *関連レシート番号
	 */
	private String relatedReceiptNo = "-1";

	/**
	 * 小計値引き前ないで値引きがなくても入れる
	 */
	private Integer subTotal;

	/**
	 * ポイント情報リスト
	 */
	private List<PointHistoryModel> pointHistoryList;

	/**
	 * クーポン情報
	 */
	private CouponDataModel couponDataModel;

	/**
	 * ジャンルの詳細情報用　モデル
	 */
	private List<BillDetailDataModel> billDetailDataList;

	/**
	 * 行ごとの税のリスト
	 */
	private List<DetailTaxModel> detailTaxList;

	/**
	 * 行ごとの計算用情報
	 */
	private List<BillCalculateModel> calcList;

	/**
	 * OMのレシート表示情報
	 */
	private OmInfoModel omInfoModel;

	/**
	 * OM情報店頭入金キャンペーン等
	 */
	private List<BillOmCampaignModel> omCampaignList;

	/**
	 * Pos画面表示用にのためのセット用
	 */
	public void clear() {
		// Clears in place, so a null list stored through a setter throws NullPointerException
		// here, and an unmodifiable list throws UnsupportedOperationException.
		paymentDataList.clear();
		discountDetailList.clear();
		discountList.clear();
		// Back to the same "-1" value a new instance starts with.
		relatedReceiptNo = "-1";
		// Integer rather than int, so null can mean no subtotal has been set, which stays distinct
		// from a real subtotal of 0.
		subTotal = null;
		// detailTaxList and calcList return to their initial value null.
		detailTaxList = null;
		calcList = null;
		billModel = null;
		pointHistoryList = null;
		couponDataModel = null;
		billDetailDataList = null;
		omInfoModel = null;
		omCampaignList = null;

	}

	public List<PaymentDataModel> getPaymentDataList() {
		// Returns the live list, the same one clear() empties.
		return paymentDataList;
	}

	public void setPaymentDataList(List<PaymentDataModel> paymentDataList) {
		this.paymentDataList = paymentDataList;
	}

	public List<DiscountModel> getDiscountDetailList() {
		return discountDetailList;
	}

	/**
	 * Sets discountDetailList, not discountList, despite the parameter name.
	 */
	public void setDiscountDetailList(List<DiscountModel> discountList) {
		this.discountDetailList = discountList;
	}

	public List<DiscountModel> getDiscountList() {
		return discountList;
	}

	public void setDiscountList(List<DiscountModel> discountList) {
		this.discountList = discountList;
	}

	public String getRelatedReceiptNo() {
		return relatedReceiptNo;
	}

	public void setRelatedReceiptNo(String relatedReceiptNo) {
		this.relatedReceiptNo = relatedReceiptNo;
	}

	public Integer getSubTotal() {
		// Returns null both on a new instance and right after clear(), so unboxing it without a
		// check throws NullPointerException.
		return subTotal;
	}

	public void setSubTotal(Integer subTotal) {
		this.subTotal = subTotal;
	}

	public BillModel getBillModel() {
		return billModel;
	}

	public void setBillModel(BillModel billModel) {
		this.billModel = billModel;
	}

	public List<PointHistoryModel> getPointHistoryList() {
		return pointHistoryList;
	}

	public void setPointHistoryList(List<PointHistoryModel> pointHistoryList) {
		this.pointHistoryList = pointHistoryList;
	}

	public CouponDataModel getCouponDataModel() {
		return couponDataModel;
	}

	public void setCouponDataModel(CouponDataModel couponDataModel) {
		this.couponDataModel = couponDataModel;
	}

	public List<BillDetailDataModel> getBillDetailDataList() {
		return billDetailDataList;
	}

	public void setBillDetailDataList(List<BillDetailDataModel> billDetailDataList) {
		this.billDetailDataList = billDetailDataList;
	}

	public List<DetailTaxModel> getDetailTaxList() {
		return detailTaxList;
	}

	public void setDetailTaxList(List<DetailTaxModel> detailTaxList) {
		this.detailTaxList = detailTaxList;
	}

	public List<BillCalculateModel> getCalcList() {
		return calcList;
	}

	public void setCalcList(List<BillCalculateModel> calcList) {
		this.calcList = calcList;
	}

	public OmInfoModel getOmInfoModel() {
		return omInfoModel;
	}

	public void setOmInfoModel(OmInfoModel omInfoModel) {
		this.omInfoModel = omInfoModel;
	}

	public List<BillOmCampaignModel> getOmCampaignList() {
		return omCampaignList;
	}

	public void setOmCampaignList(List<BillOmCampaignModel> omCampaignList) {
		this.omCampaignList = omCampaignList;
	}

}
