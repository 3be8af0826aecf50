/*
 * Serializable purchase list for one customer session: registration time, point rate, added
 * points, customer, PIC list, purchased items, a string-keyed integer log and tax-inclusive and
 * tax-exclusive totals. Most fields are public, so the getters and setters are not the only access
 * path. clear() empties the item list and log in place and resets the two point values, but leaves
 * registTime, customerModel, picListModel and both tax totals unchanged.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 仕入リストモデル
 */
public class PurchaseListModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * レジ終了日時
	 */
	public String registTime;

	/**
	 * ポイント倍率
	 */
	public Integer pointRate = 1;

	/**
	 * ポイント(ユーザーが保持有しているポイント)
	 */
	public int addedPoint = 0;

	/**
	 * 顧客情報
	 */
	public CustomerModel customerModel;

	/**
	 * PICモデル
	 */
	public PicListModel picListModel;

	/**
	 * 購入リスト
	 */
	public List<PurchaseModel> purchaseList;

	/**
	 * グルーピングログ(投入日時用)、クリア時は消す
	 */
	public Map<String, Integer> purchaseLog;
	
	/**
	 * 税込店頭総額
	 */
	private int taxInAmount = 0; 
	
	/**
	 * 税抜店頭総額
	 */
	private int taxOutAmount = 0; 
	
	/**
	 * Pos用クリア
	 */
	public void clear() {
		// purchaseList and purchaseLog start null, so both must be set before clear() or it throws
		// NullPointerException.
		purchaseList.clear();
		purchaseLog.clear();
		addedPoint = 0;
		// Returns pointRate to its initial multiplier of 1 and addedPoint to 0, matching a new
		// instance.
		pointRate = 1;
	}

	public List<PurchaseModel> getPurchaseList() {
		return purchaseList;
	}

	public void setPurchaseList(List<PurchaseModel> purchasesList) {
		this.purchaseList = purchasesList;
	}

	public PicListModel getPicListModel() {
		return picListModel;
	}

	public void setPicListModel(PicListModel picListModel) {
		this.picListModel = picListModel;
	}

	public CustomerModel getCustomerModel() {
		return customerModel;
	}

	public void setCustomerModel(CustomerModel customerModel) {
		this.customerModel = customerModel;
	}

	public Map<String, Integer> getPurchaseLog() {
		return purchaseLog;
	}

	public void setPurchaseLog(Map<String, Integer> purchaseLog) {
		this.purchaseLog = purchaseLog;
	}

	public String getRegistTime() {
		return registTime;
	}

	public void setRegistTime(String registTime) {
		this.registTime = registTime;
	}

	/**
	 * Boxed, so it can be set to null; callers unboxing the result would then throw
	 * NullPointerException.
	 */
	public Integer getPointRate() {
		return pointRate;
	}

	public void setPointRate(Integer pointRate) {
		this.pointRate = pointRate;
	}

	public int getAddedPoint() {
		return addedPoint;
	}

	public void setAddedPoint(int addedPoint) {
		this.addedPoint = addedPoint;
	}
	public int getTaxInAmount() {
		return taxInAmount;
	}
	public void setTaxInAmount(int taxInAmount) {
		// Not touched by clear(), so the total from the previous purchase stays until this is
		// called again.
		this.taxInAmount = taxInAmount;
	}
	public int getTaxOutAmount() {
		return taxOutAmount;
	}
	public void setTaxOutAmount(int taxOutAmount) {
		this.taxOutAmount = taxOutAmount;
	}
}
