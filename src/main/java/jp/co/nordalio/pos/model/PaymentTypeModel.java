/*
 * Holds one payment type together with its currently selected payment method, a money summary kept
 * as a string (starting at "0") and an int amount, plus a list of PaymentModel entries that can be
 * searched by payment id. The copy constructor copies every scalar field but shares the same
 * paymentList instance with its source. contains and getPayment both walk paymentList in order,
 * comparing each entry's payment id with the argument, so paymentList must be set before either is
 * called.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentTypeModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 支払方法種別名
	 */
	private String paymentTypeName;

	/**
	 * 金額サマリ
	 */
	private String money = "0";

	/**
	 * 支払方法種別id
	 */
	private long paymentTypeId;

	/**
	 * 支払方法id
	 */
	private long paymentId;

	/**
	 * 支払方法(選択されている支払方法)名
	 */
	private String paymentName;

	/**
	 * お釣りの有無
	 */
	private int paymentChangeType;

	/**
	 * 現金かそうでないか
	 */
	private int cashType;

	/**
	 * 金額
	 */
	private int amount = 0;

	/**
	 * レシート印字金額区分
	 */
	private int receiptPrintDiscreteType;

	/**
	 * 支払方法リスト
	 */
	public ArrayList<PaymentModel> paymentList;

	/**
	 * Leaves paymentList null, so contains and getPayment throw NullPointerException until the
	 * public paymentList field is assigned.
	 */
	public PaymentTypeModel() {

	}

	/**
	 * コピーコンストラクタ
	 * @param paymentTypeModel
	 */
	public PaymentTypeModel(PaymentTypeModel paymentTypeModel) {
		this.paymentTypeName = paymentTypeModel.getPaymentTypeName();
		this.paymentTypeId = paymentTypeModel.getPaymentTypeId();
		this.money = paymentTypeModel.getMoney();
		this.paymentId = paymentTypeModel.getPaymentId();
		this.paymentName = paymentTypeModel.getPaymentName();
		this.paymentChangeType = paymentTypeModel.getPaymentChangeType();
		this.cashType = paymentTypeModel.getCashType();
		this.amount = paymentTypeModel.getAmount();
		this.receiptPrintDiscreteType = paymentTypeModel.getReceiptPrintDiscreteType();
		// Only the reference is assigned, so the copy and the original share one list and adding
		// or removing payments through either is seen by both.
		this.paymentList = paymentTypeModel.paymentList;
	}

	/**
	 * Returns true at the first entry whose id equals the argument and false for an empty list,
	 * giving the same answer as getPayment(id) != null; an entry whose getPaymentId() returns null
	 * throws NullPointerException when it is reached.
	 */
	public boolean contains(long organizableListId) {
		boolean isExist = false;
		for (PaymentModel paymentModel : paymentList) {
			if (paymentModel.getPaymentId().longValue() == organizableListId) {
				isExist = true;
				break;
			}
		}
		return isExist;
	}

	/**
	 * Returns the first matching entry, so with duplicate ids the earlier one wins; returns null
	 * when nothing matches or the list is empty.
	 */
	public PaymentModel getPayment(long organizableListId) {
		for (PaymentModel paymentModel : paymentList) {
			if (paymentModel.getPaymentId().longValue() == organizableListId) {
				return paymentModel;
			}
		}
		return null;
	}

	public String getPaymentTypeName() {
		return paymentTypeName;
	}

	public void setPaymentTypeName(String paymentTypeName) {
		this.paymentTypeName = paymentTypeName;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public long getPaymentTypeId() {
		return paymentTypeId;
	}

	public void setPaymentTypeId(long paymentTypeId) {
		this.paymentTypeId = paymentTypeId;
	}

	public long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(long paymentId) {
		this.paymentId = paymentId;
	}

	public String getPaymentName() {
		return paymentName;
	}

	public void setPaymentName(String paymentName) {
		this.paymentName = paymentName;
	}

	public int getPaymentChangeType() {
		return paymentChangeType;
	}

	public void setPaymentChangeType(int paymentChangeType) {
		this.paymentChangeType = paymentChangeType;
	}

	public int getCashType() {
		return cashType;
	}

	public void setCashType(int cashType) {
		this.cashType = cashType;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getReceiptPrintDiscreteType() {
		return receiptPrintDiscreteType;
	}

	public void setReceiptPrintDiscreteType(int receiptPrintDiscreteType) {
		this.receiptPrintDiscreteType = receiptPrintDiscreteType;
	}

}
