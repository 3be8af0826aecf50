/*
 * Serializable bundle of int amounts used for point handling: tax-inclusive and tax-exclusive
 * pairs for purchase, sale and exceptional purchase amounts, amounts excluded from points, and a
 * pointAddTarget flag. Nothing is computed here; callers fill and read every value through the
 * setters and getters, or directly through the four public fields. All amounts start at 0 and
 * pointAddTarget starts at 1, so a fresh instance grants no points until the flag is set to 0.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

public class PointTargetModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 仕入額（ポイントの付与対象となる仕入額。)(税込)
	 */
	private int proper = 0;

	/**
	 * 仕入額(税抜)
	 */
	private int properTaxAmount = 0;

	/**
	 * 売却額（ポイントの利用時、査定申込でポイントを付与する時の金額）（税込）
	 */
	private int sale = 0;

	/**
	 * 売却額(税抜)
	 */
	private int saleTaxAmount = 0;

	/**
	 * ポイント非対象額(商品ごとのポイント非対象）
	 */
	private int freeProper = 0;

	/**
	 * 売上額 （ポイント利用時ポイントが付与される利用となる売上額。）
	 */
	private int freeSale = 0;

	/**
	 * 例外仕入額（ポイントが付与される仕入額。）（税込み）
	 */
	private int exProper = 0;

	/**
	 * 例外仕入額（ポイントが付与される仕入額。）(税抜き)
	 */
	private int exProperTaxAmount = 0;

	/**
	 * 例外ポイント非対象額(商品ごと)
	 */
	private int freeExProper = 0;

	/**
	 * ポイントを付与するか　0：付与する　1：付与しない
	 */
	private int pointAddTarget = 1;

	/**
	 * 仕入額から例外ポイント非対象額を引いた金額（ポイントが付与される額）（税込）
	 */
	public int pointNaProductPriceAmount;

	/**
	 * pointNaProductPrice（税抜）
	 */
	public int pointNaProductPriceTaxAmount;

	/**
	 * 仕入額から例外ポイント非対象額を引いた金額（ポイントが付与される額）（税込)
	 */
	public int exPointNaProductPriceAmount;

	/**
	 * exPointNaProductPrice（税抜）
	 */
	public int exPointNaProductPriceTaxAmount;

	//getter setter

	public int getProper() {
		return proper;
	}

	public void setProper(int proper) {
		// Stores the tax-inclusive figure only; the tax-exclusive one in properTaxAmount is set
		// separately and is never derived from it here.
		this.proper = proper;
	}

	public int getProperTaxAmount() {
		return properTaxAmount;
	}

	public void setProperTaxAmount(int properTaxAmount) {
		this.properTaxAmount = properTaxAmount;
	}

	public int getSale() {
		return sale;
	}

	public void setSale(int sale) {
		this.sale = sale;
	}

	public int getSaleTaxAmount() {
		return saleTaxAmount;
	}

	public void setSaleTaxAmount(int saleTaxAmount) {
		this.saleTaxAmount = saleTaxAmount;
	}

	public int getFreeProper() {
		return freeProper;
	}

	public void setFreeProper(int freeProper) {
		this.freeProper = freeProper;
	}

	public int getFreeSale() {
		return freeSale;
	}

	public void setFreeSale(int freeSale) {
		this.freeSale = freeSale;
	}

	public int getExProper() {
		return exProper;
	}

	public void setExProper(int exProper) {
		// Kept apart from proper so exceptional purchase amounts can be totalled on their own.
		this.exProper = exProper;
	}

	public int getExProperTaxAmount() {
		return exProperTaxAmount;
	}

	public void setExProperTaxAmount(int exProperTaxAmount) {
		this.exProperTaxAmount = exProperTaxAmount;
	}

	public int getFreeExProper() {
		return freeExProper;
	}

	public void setFreeExProper(int freeExProper) {
		this.freeExProper = freeExProper;
	}

	public int getPointAddTarget() {
		return pointAddTarget;
	}

	/**
	 * 0 means points are granted and 1 means they are not; any other value is stored unchecked.
	 */
	public void setPointAddTarget(int pointAddTarget) {
		this.pointAddTarget = pointAddTarget;
	}

	/**
	 * The field is public, so it can also be written directly without going through this setter.
	 */
	public int getPointNaProductPriceAmount() {
		return pointNaProductPriceAmount;
	}

	public void setPointNaProductPriceAmount(int pointNaProductPriceAmount) {
		this.pointNaProductPriceAmount = pointNaProductPriceAmount;
	}

	public int getPointNaProductPriceTaxAmount() {
		return pointNaProductPriceTaxAmount;
	}

	public void setPointNaProductPriceTaxAmount(int pointNaProductPriceTaxAmount) {
		this.pointNaProductPriceTaxAmount = pointNaProductPriceTaxAmount;
	}

	public int getExPointNaProductPriceAmount() {
		return exPointNaProductPriceAmount;
	}

	public void setExPointNaProductPriceAmount(int exPointNaProductPriceAmount) {
		this.exPointNaProductPriceAmount = exPointNaProductPriceAmount;
	}

	public int getExPointNaProductPriceTaxAmount() {
		return exPointNaProductPriceTaxAmount;
	}

	/**
	 * Like the other three public amounts, this defaults to 0 when never set, which reads the same
	 * as a real zero amount.
	 */
	public void setExPointNaProductPriceTaxAmount(int exPointNaProductPriceTaxAmount) {
		this.exPointNaProductPriceTaxAmount = exPointNaProductPriceTaxAmount;
	}
}
