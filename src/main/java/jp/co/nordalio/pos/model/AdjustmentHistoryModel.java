package jp.co.nordalio.pos.model;

/**
 * Plain holder; setters store values unchecked, and int fields read as 0 until set.
 */
public class AdjustmentHistoryModel {

	private int adjustmentId;
	/**
	 * Both times are kept as strings; no format or ordering between them is enforced here.
	 */
	private String startServiceTime;
	private String adjustmentTime;
	private int cashInDrawer;
	/**
	 * Stored as given; nothing here derives it from cashInDrawer.
	 */
	private int diffAmount;

	/**
	 * @return adjustmentId
	 */
	public int getAdjustmentId() {
		return adjustmentId;
	}
	/**
	 * @param adjustmentId セットする adjustmentId
	 */
	public void setAdjustmentId(int adjustmentId) {
		this.adjustmentId = adjustmentId;
	}
	/**
	 * @return startServiceTime
	 */
	public String getStartServiceTime() {
		return startServiceTime;
	}
	/**
	 * @param startServiceTime セットする startServiceTime
	 */
	public void setStartServiceTime(String startServiceTime) {
		this.startServiceTime = startServiceTime;
	}
	/**
	 * @return adjustmentTime
	 */
	public String getAdjustmentTime() {
		return adjustmentTime;
	}
	/**
	 * @param adjustmentTime セットする adjustmentTime
	 */
	public void setAdjustmentTime(String adjustmentTime) {
		this.adjustmentTime = adjustmentTime;
	}
	/**
	 * @return cashInDrawer
	 */
	public int getCashInDrawer() {
		return cashInDrawer;
	}
	/**
	 * @param cashInDrawer セットする cashInDrawer
	 */
	public void setCashInDrawer(int cashInDrawer) {
		this.cashInDrawer = cashInDrawer;
	}
	/**
	 * @return diffAmount
	 */
	public int getDiffAmount() {
		return diffAmount;
	}
	/**
	 * @param diffAmount セットする diffAmount
	 */
	public void setDiffAmount(int diffAmount) {
		this.diffAmount = diffAmount;
	}
}
