/*
 * Carries the values printed on a receipt: totals and tax as strings, shop address, name and phone
 * lines, a receipt number, two Android Bitmap images, a list of reduced-tax entries and a list of
 * PaymentTypeModel payments. Text fields default to "" and total to "0", so they print as empty or
 * zero text until set. Both lists start as empty ArrayLists and the getters hand out those same
 * instances, so callers can add rows directly. Unlike the other models here, the class does not
 * implement Serializable.
 */
package jp.co.nordalio.pos.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class PrintSideModel {

	/**
	 * 合計金額
	 */
	private String total = "0";

	/**
	 * 内消費税
	 */
	private String tax = "";

	/**
	 * 有券金額
	 */
	private String securitiesAmount = "";

	/**
	 * レシート番号
	 */
	private String receiptNo = "";

	/**
	 * 郵便番号
	 */
	private String zipcode = "";

	/**
	 * 店舗住所1
	 */
	private String address1 = "";

	/**
	 * 店舗住所2
	 */
	private String address2 = "";

	/**
	 * 登録No
	 */
	private String registrationNo = "";

	/**
	 * レシート表記用店舗名１
	 */
	private String shopReceiptDispName1 = "";

	/**
	 * レシート表記用店舗名２
	 */
	private String shopReceiptDispName2 = "";

	/**
	 * 電話番号
	 */
	private String tel = "";

	/**
	 * 収入印紙
	 */
	private Bitmap revenueStampImg;

	/**
	 * 店舗印
	 */
	private Bitmap stampImg;

	/**
	 * 軽減対象税額情報リスト
	 */
	private List<ReducedTaxReceiptModel> reducedTaxList = new ArrayList<>();

	/**
	 * 支払情報リスト
	 */
	private List<PaymentTypeModel> paymentList = new ArrayList<>();

	public String getTotal() {
		// Returns the already formatted string, not a number; no parsing or formatting happens in
		// this class.
		return total;
	}
	public void setTotal(String total) {
		this.total = total;
	}
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public String getSecuritiesAmount() {
		return securitiesAmount;
	}
	public void setSecuritiesAmount(String securitiesAmount) {
		this.securitiesAmount = securitiesAmount;
	}
	public String getReceiptNo() {
		return receiptNo;
	}
	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}
	public String getZipcode() {
		return zipcode;
	}
	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}
	public String getAddress1() {
		return address1;
	}
	public void setAddress1(String address1) {
		this.address1 = address1;
	}
	public String getAddress2() {
		return address2;
	}
	public void setAddress2(String address2) {
		this.address2 = address2;
	}
	public String getRegistrationNo() {
		return registrationNo;
	}
	public void setRegistrationNo(String registrationNo) {
		this.registrationNo = registrationNo;
	}
	public String getShopReceiptDispName1() {
		return shopReceiptDispName1;
	}
	public void setShopReceiptDispName1(String shopReceiptDispName1) {
		this.shopReceiptDispName1 = shopReceiptDispName1;
	}
	public String getShopReceiptDispName2() {
		return shopReceiptDispName2;
	}
	public void setShopReceiptDispName2(String shopReceiptDispName2) {
		this.shopReceiptDispName2 = shopReceiptDispName2;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public Bitmap getRevenueStampImg() {
		// Both images stay null until set, so readers get null when no stamp has been supplied.
		return revenueStampImg;
	}
	public void setRevenueStampImg(Bitmap revenueStampImg) {
		this.revenueStampImg = revenueStampImg;
	}
	public Bitmap getStampImg() {
		return stampImg;
	}
	public void setStampImg(Bitmap stampImg) {
		this.stampImg = stampImg;
	}
	public List<ReducedTaxReceiptModel> getReducedTaxList() {
		// Returns the stored list itself, so adding entries to the result changes this model.
		return reducedTaxList;
	}
	public void setReducedTaxList(List<ReducedTaxReceiptModel> reducedTaxList) {
		// Replaces the list outright; passing null makes the getter return null instead of an
		// empty list.
		this.reducedTaxList = reducedTaxList;
	}
	public List<PaymentTypeModel> getPaymentList() {
		return paymentList;
	}
	public void setPaymentList(List<PaymentTypeModel> paymentList) {
		// The stored PaymentTypeModel objects are not copied, so later edits to them show up in
		// this model.
		this.paymentList = paymentList;
	}
}
