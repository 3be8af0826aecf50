/*
 * Holds one tax-rate row of a bill calculation as plain int amounts, with getters and setters
 * only. Because every field is a primitive int, an amount that was never set reads as 0, not null.
 * It is Serializable with a fixed serialVersionUID of 1, so changing its fields without changing
 * that ID can break reading previously serialized instances.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

/**
 * 伝票計算結果明細 Model
 *
 */
public class BillCalculateModel implements Serializable {

	/** Serial ID */
	private static final long serialVersionUID = 1L;

	/** 税率区分（内外区分） */
	private int seqNo;
	/** 消費税率 */
	private int taxRate;
	/** 内税計算用対象商品の売上額（税込） */
	private int taxOutSalesAmount;
	/** 内税消費税額 */
	private int taxOutAmount;
	/** 外税計算用対象商品の売上額（税抜） */
	private int taxInSalesAmount;
	/** 外税消費税額 */
	private int taxInAmount;
	/** 非税売上額（対象外） */
	private int excludeSalesAmount;
	/** 非税額（対象外） */
	private int excludeTaxAmount;


	public int getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(int seqNo) {
		this.seqNo = seqNo;
	}

	public int getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(int taxRate) {
		this.taxRate = taxRate;
	}

	/**
	 * Each sales amount pairs with a tax amount in the next accessors; the setters store values as
	 * given and never check that a pair agrees with taxRate.
	 */
	public int getTaxOutSalesAmount() {
		return taxOutSalesAmount;
	}
	public void setTaxOutSalesAmount(int taxOutSalesAmount) {
		this.taxOutSalesAmount = taxOutSalesAmount;
	}

	public int getTaxOutAmount() {
		return taxOutAmount;
	}
	public void setTaxOutAmount(int taxOutAmount) {
		this.taxOutAmount = taxOutAmount;
	}

	public int getTaxInSalesAmount() {
		return taxInSalesAmount;
	}
	public void setTaxInSalesAmount(int taxInSalesAmount) {
		this.taxInSalesAmount = taxInSalesAmount;
	}

	public int getTaxInAmount() {
		return taxInAmount;
	}
	public void setTaxInAmount(int taxInAmount) {
		this.taxInAmount = taxInAmount;
	}

	public int getExcludeSalesAmount() {
		return excludeSalesAmount;
	}
	public void setExcludeSalesAmount(int excludeSalesAmount) {
		this.excludeSalesAmount = excludeSalesAmount;
	}

	public int getExcludeTaxAmount() {
		return excludeTaxAmount;
	}
	public void setExcludeTaxAmount(int excludeTaxAmount) {
		this.excludeTaxAmount = excludeTaxAmount;
	}

}
