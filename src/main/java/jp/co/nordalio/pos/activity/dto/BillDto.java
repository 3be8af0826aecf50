/*
 * Holds the parameters handed to the bill screen: receipt number, send flag, item count, sale,
 * tax, exemption and discount amounts, point figures, bill and receipt dates, the register
 * employee, bill type, two count flags, a conflict-list mode flag, the customer card number and
 * the tax rate. Each getter and setter returns or stores its field exactly as given, with no
 * validation and no derived values, so keeping the figures consistent (for example total against
 * tax) is the caller's job. Primitive fields default to 0 or false, and the String, Long and
 * Integer fields default to null.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 会計画面への遷移パラメータ.
 *
 */
public class BillDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /**
     * 取引番号.
     */
    protected String receiptNo;

    /**
     * 送信フラグ.
     */
    protected int sendServer;

    /**
     * 商品購入数.
     */
    protected int totalItemCount;

    /**
     * 総購入金額.
     */
    protected int totalSaleAmount;

    /**
     * 消費税額.
     */
    protected int taxAmount;

    /**
     * 非課税対象額.
     */
    protected int taxExemption;

    /**
     * 利用ポイント.
     */
    protected int usePoint;

    /**
     * 加算ポイント.
     */
    protected int addPoint;

    /**
     * 累計ポイント.
     */
    protected int totalPoint;

    /**
     * 値引き額.
     */
    protected int discountAmount;

    /**
     * ポイント(lordへの送信の為に使用).
     */
    protected int pointUseAmount;

    /**
     * 会計日時.
     */
    protected String billDatetime;

    /**
     * 伝票日付.
     */
    protected String receiptDate;

    /**
     * レジ担当者ID.
     */
    protected Long registerEmployeeId;

    /**
     * レジ担当者コード.
     */
    protected String registerEmployeeCode;

    /**
     * 返品フラグ.
     */
    protected int billType;

    /**
     * 判定フラグ.
     */
    protected Integer detailReceiptCount;

    /**
     * 判定フラグ.
     */
    protected Integer receiptCount;

    /**
     * Unlike most fields here this one is private, so subclasses reach it only through its
     * accessors; it starts false.
     */
    private boolean isConflictListMode;

    /**
     * お客様カード番号.
     */
    protected String custCardNo;

    /**
     * Private and without a comment; it starts at 0, and this class does not fix its unit.
     */
    private int taxRate;

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    public int getSendServer() {
        return sendServer;
    }

    /**
     * Stored as a raw int, and no range of allowed flag values is checked here.
     */
    public void setSendServer(int sendServer) {
        this.sendServer = sendServer;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    /**
     * Amounts are ints with no overflow check, so a total above Integer.MAX_VALUE (2147483647)
     * would wrap.
     */
    public int getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(int totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }

    public int getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(int taxAmount) {
        this.taxAmount = taxAmount;
    }

    public int getTaxExemption() {
        return taxExemption;
    }

    public void setTaxExemption(int taxExemption) {
        this.taxExemption = taxExemption;
    }

    public int getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(int usePoint) {
        this.usePoint = usePoint;
    }

    public int getAddPoint() {
        return addPoint;
    }

    public void setAddPoint(int addPoint) {
        this.addPoint = addPoint;
    }

    public int getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(int totalPoint) {
        this.totalPoint = totalPoint;
    }

    public int getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public int getPointUseAmount() {
        return pointUseAmount;
    }

    /**
     * Kept separately from usePoint; setting one never updates the other.
     */
    public void setPointUseAmount(int pointUseAmount) {
        this.pointUseAmount = pointUseAmount;
    }

    public String getBillDatetime() {
        return billDatetime;
    }

    /**
     * Date and time are held as text and are not parsed, so the format is whatever the caller
     * supplies.
     */
    public void setBillDatetime(String billDatetime) {
        this.billDatetime = billDatetime;
    }

    public String getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(String receiptDate) {
        this.receiptDate = receiptDate;
    }

    /**
     * Returns null when the ID was never set, and unboxing that null into a long throws
     * NullPointerException.
     */
    public Long getRegisterEmployeeId() {
        return registerEmployeeId;
    }

    public void setRegisterEmployeeId(Long registerEmployeeId) {
        this.registerEmployeeId = registerEmployeeId;
    }

    public String getRegisterEmployeeCode() {
        return registerEmployeeCode;
    }

    public void setRegisterEmployeeCode(String registerEmployeeCode) {
        this.registerEmployeeCode = registerEmployeeCode;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }

    /**
     * Integer rather than int, so null means unset and must be checked before unboxing.
     */
    public Integer getDetailReceiptCount() {
        return detailReceiptCount;
    }

    public void setDetailReceiptCount(Integer detailReceiptCount) {
        this.detailReceiptCount = detailReceiptCount;
    }

    public Integer getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(Integer receiptCount) {
        this.receiptCount = receiptCount;
    }

    public boolean isConflictListMode() {
        return isConflictListMode;
    }

    public void setConflictListMode(boolean isConflictListMode) {
        this.isConflictListMode = isConflictListMode;
    }

    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    public int getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(int taxRate) {
        this.taxRate = taxRate;
    }
}
