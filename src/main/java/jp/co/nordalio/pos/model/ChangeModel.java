/*
 * Mutable holder for change information, with every amount kept as a String and an int mode. It
 * does no arithmetic: callers fill the total, the difference and the per-denomination values from
 * 10000 yen down to 1 yen through the setters. Until a field is set, changeSum reads "0", mode
 * reads 0 and every other field reads an empty string.
 */
package jp.co.nordalio.pos.model;

/**
 * お釣りの情報.
 */
public class ChangeModel {

	/**
	 * changeSum alone starts as "0" rather than empty, so an untouched model shows a zero total
	 * but blank denomination counts.
	 */
	private String changeSum = "0";
	private String difference = "";
	private String yen10000 = "";
	private String yen5000 = "";
	private String yen2000 = "";
	private String yen1000 = "";
	private String yen500 = "";
	private String yen100 = "";
	private String yen50 = "";
	private String yen10 = "";
	private String yen1 = "";
	private String yen5 = "";
	/**
	 * Defaults to 0; no value of mode is checked or interpreted anywhere in this class.
	 */
	private int mode = 0;

	public String getChangeSum() {
		return changeSum;
	}
	public void setChangeSum(String changeSum) {
		this.changeSum = changeSum;
	}
	public String getYen10000() {
		return yen10000;
	}
	public void setYen10000(String yen10000) {
		this.yen10000 = yen10000;
	}
	public String getYen5000() {
		return yen5000;
	}
	public void setYen5000(String yen5000) {
		this.yen5000 = yen5000;
	}
	public String getYen2000() {
		return yen2000;
	}
	public void setYen2000(String yen2000) {
		this.yen2000 = yen2000;
	}
	public String getYen1000() {
		return yen1000;
	}
	public void setYen1000(String yen1000) {
		this.yen1000 = yen1000;
	}
	public String getYen500() {
		return yen500;
	}
	public void setYen500(String yen500) {
		this.yen500 = yen500;
	}
	public String getYen100() {
		return yen100;
	}
	public void setYen100(String yen100) {
		this.yen100 = yen100;
	}
	public String getYen50() {
		return yen50;
	}
	public void setYen50(String yen50) {
		this.yen50 = yen50;
	}
	public String getYen10() {
		return yen10;
	}
	public void setYen10(String yen10) {
		this.yen10 = yen10;
	}
	public String getYen1() {
		return yen1;
	}
	public void setYen1(String yen1) {
		this.yen1 = yen1;
	}
	public String getYen5() {
		return yen5;
	}
	public void setYen5(String yen5) {
		this.yen5 = yen5;
	}
	public String getDifference() {
		return difference;
	}
	public void setDifference(String difference) {
		this.difference = difference;
	}
	/**
	 * @return mode
	 */
	public int getMode() {
		return mode;
	}
	/**
	 * @param mode 設定する mode
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

}
