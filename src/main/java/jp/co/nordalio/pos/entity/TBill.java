/*
 * Maps one row of the t_bill table, which holds the header of a single bill, through ORMLite. The
 * row is keyed by receiptNo. It holds the bill's totals and tax breakdown, the register and
 * selling employees, shop and register, customer points, and store-voucher use. It has no logic
 * beyond accessors. Most columns use wrapper types, so they can be null. The counters, storesFlg
 * and storesTotalPrice are primitives and start at 0. registerDatetime is stored as epoch
 * milliseconds and converted to and from Timestamp in its accessors.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 伝票情報
 */
@DatabaseTable(tableName = "t_bill")
public class TBill  {

    public static final String TABLE_NAME = "t_bill";

    /** レシートNo */
    @DatabaseField(id = true)
    protected String receiptNo;

    /** 合計アイテム */
    @DatabaseField
    protected Integer totalItemCount;

    /** 税率 */
    @DatabaseField
    protected Integer taxRate;

    /** 合計金額 */
    @DatabaseField
    protected Integer totalSaleAmount;

    /** 消費税額 */
    @DatabaseField
    protected Integer taxAmount;

    /** 内税額 */
    @DatabaseField
    protected Integer taxInAmount;

    /** 外税額 */
    @DatabaseField
    protected Integer taxOutAmount;

    /** 外税の場合の課税対未税対象金額 */
    @DatabaseField
    protected Integer taxOutAmountBfr;

    /** 非課税額 */
    @DatabaseField
    protected Integer taxExemption;

    /** 伝票日時 */
    @DatabaseField
    protected Date billDatetime;

    /** 会計日 */
    @DatabaseField
    protected Date receiptDate;

    /** 従業員ID */
    @DatabaseField
    protected Long registerEmployeeId;

    /** 従業員コード */
    @DatabaseField
    protected String registerEmployeeCode;

    /** 従業員名 */
    @DatabaseField
    protected String registerEmployeeName;

    /** 明細レシート表示名称 */
    @DatabaseField
    protected String receiptDispName;

    /** 売上従業員ID */
    @DatabaseField
    protected Long sellerId;

    /** 売上従業員コード */
    @DatabaseField
    protected String sellerCode;

    /** 売上従業員名 */
    @DatabaseField
    protected String seller;

    /** 処理区分 */
    @DatabaseField
    protected Integer billType;

    /** 伝番 */
    @DatabaseField
    protected int detailReceiptCount;

    /** レシート枚数 */
    @DatabaseField
    protected int receiptCount;

    /** 登録日時 */
    @DatabaseField
    protected Long registerDatetime;

    /** 登録ユーザ */
    @DatabaseField
    protected String registerUser;

    /** サーバ送信 */
    @DatabaseField
    protected Integer sendServer;

    /** 対象伝票コード */
    @DatabaseField
    protected String relatedReceiptNo;

    /** 店舗ID */
    @DatabaseField
    protected Long shopId;

    /** 店舗コード */
    @DatabaseField
    protected String shopCode;

    /** 店舗名 */
    @DatabaseField
    protected String shopName;

    /** レジ番号 */
    @DatabaseField
    protected String registerNo;

    /** 顧客カード番号 */
    @DatabaseField
    protected String custCardNo;

    /** 加算ポイント */
    @DatabaseField
    protected Integer addPoint;

    /** 利用ポイント */
    @DatabaseField
    protected Integer usePoint;

    /** 合計ポイント */
    @DatabaseField
    protected Integer totalPoint;

    /** 預かり玉 */
    @DatabaseField
    protected Integer depositPoint;

    /** ロスポイント */
    @DatabaseField
    protected Integer lossPoint;

    /** ポイント換算利率 */
    @DatabaseField
    protected Integer pointRate;

    /** ポイント利用額 */
    @DatabaseField
    protected Integer pointUseAmount;

    /** お釣り */
    @DatabaseField
    protected Integer theChange;

    /** バージョン */
    @DatabaseField
    protected String versionNo;

    /** ポイント利用時の引用伝票コード */
    @DatabaseField
    protected String pointReceiptNo;

    /** ポイント利用フラグ */
    @DatabaseField
    protected Integer pointUseFlg;

    /** 店券ID */
    @DatabaseField
    protected Long storesId;

    /** 店券フラグ */
    @DatabaseField
    protected int storesFlg;

    /** 店券利用金額 */
    @DatabaseField
    protected long storesTotalPrice;

    /**
     * receiptNo is the primary key (id = true without generation), so the caller must set it
     * before the row is created, and a second bill with the same number collides with the existing
     * row.
     */
    public String getReceiptNo() {
        return receiptNo;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    /**
     * Wrapper-typed getters such as this one return null when the column is null, and unboxing
     * that into an int throws a NullPointerException.
     */
    public Integer getTotalItemCount() {
        return totalItemCount;
    }

    /**
     * Setters in this class store the value exactly as given, with no range, sign or consistency
     * check against the other totals.
     */
    public void setTotalItemCount(Integer totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public Integer getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(Integer taxRate) {
        this.taxRate = taxRate;
    }

    public Integer getTotalSaleAmount() {
        return totalSaleAmount;
    }

    public void setTotalSaleAmount(Integer totalSaleAmount) {
        this.totalSaleAmount = totalSaleAmount;
    }

    public Integer getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(Integer taxAmount) {
        this.taxAmount = taxAmount;
    }

    public Integer getTaxInAmount() {
        return taxInAmount;
    }

    public void setTaxInAmount(Integer taxInAmount) {
        this.taxInAmount = taxInAmount;
    }

    public Integer getTaxOutAmount() {
        return taxOutAmount;
    }

    public void setTaxOutAmount(Integer taxOutAmount) {
        this.taxOutAmount = taxOutAmount;
    }

    public Integer getTaxOutAmountBfr() {
        return taxOutAmountBfr;
    }

    public void setTaxOutAmountBfr(Integer taxOutAmountBfr) {
        this.taxOutAmountBfr = taxOutAmountBfr;
    }

    public Integer getTaxExemption() {
        return taxExemption;
    }

    public void setTaxExemption(Integer taxExemption) {
        this.taxExemption = taxExemption;
    }

    /**
     * Returns the stored Date object itself, not a copy, so calling setTime on the result changes
     * this bill's value.
     */
    public Date getBillDatetime() {
        return billDatetime;
    }

    public void setBillDatetime(Date billDatetime) {
        this.billDatetime = billDatetime;
    }

    /**
     * Like billDatetime, the same Date instance is handed out, so changes through the returned
     * reference reach the entity.
     */
    public Date getReceiptDate() {
        return receiptDate;
    }

    public void setReceiptDate(Date receiptDate) {
        this.receiptDate = receiptDate;
    }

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

    public String getRegisterEmployeeName() {
        return registerEmployeeName;
    }

    public void setRegisterEmployeeName(String registerEmployeeName) {
        this.registerEmployeeName = registerEmployeeName;
    }

    public String getReceiptDispName() {
        return receiptDispName;
    }

    public void setReceiptDispName(String receiptDispName) {
        this.receiptDispName = receiptDispName;
    }

    public Long getSellerId() {
        return sellerId;
    }

    public void setSellerId(Long sellerId) {
        this.sellerId = sellerId;
    }

    public String getSellerCode() {
        return sellerCode;
    }

    public void setSellerCode(String sellerCode) {
        this.sellerCode = sellerCode;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public Integer getBillType() {
        return billType;
    }

    public void setBillType(Integer billType) {
        this.billType = billType;
    }

    /**
     * Primitive int, so a new bill reads 0 here rather than null, and 0 cannot be told apart from
     * "not set".
     */
    public int getDetailReceiptCount() {
        return detailReceiptCount;
    }

    public void setDetailReceiptCount(int detailReceiptCount) {
        this.detailReceiptCount = detailReceiptCount;
    }

    public int getReceiptCount() {
        return receiptCount;
    }

    public void setReceiptCount(int receiptCount) {
        this.receiptCount = receiptCount;
    }

    /**
     * Rebuilds a Timestamp from the stored milliseconds, so a stored 1500 gives a Timestamp whose
     * getTime() is 1500; a null column stays null instead of becoming time zero.
     */
    public Timestamp getRegisterDatetime() {
        if (registerDatetime == null) {
            return null;
        }
        // A fresh Timestamp is made on each call, so changing the returned object does not alter
        // the stored milliseconds.
        return new Timestamp(registerDatetime);
    }

    /**
     * Only milliseconds are kept. A Timestamp whose nanos are 123456789 keeps 123 ms, and the
     * remaining 456789 ns are lost, so a round trip through this setter and the getter is not
     * exact below the millisecond.
     */
    public void setRegisterDatetime(Timestamp registerDatetime) {
        // The null branch clears the field; without it the getTime() call below would throw on a
        // null argument.
        if (registerDatetime == null) {
            this.registerDatetime = null;
        } else {
            this.registerDatetime = registerDatetime.getTime();
        }
    }

    /**
     * Overload taking raw epoch milliseconds. A literal null can only bind to the Timestamp
     * overload, because a primitive long cannot be null.
     */
    public void setRegisterDatetime(long registerDatetime) {
        this.registerDatetime = registerDatetime;
    }

    public String getRegisterUser() {
        return registerUser;
    }

    public void setRegisterUser(String registerUser) {
        this.registerUser = registerUser;
    }

    /**
     * Plain Integer with no defined values in this class; whatever code reads or writes it decides
     * what each number means.
     */
    public Integer getSendServer() {
        return sendServer;
    }

    public void setSendServer(Integer sendServer) {
        this.sendServer = sendServer;
    }

    public String getRelatedReceiptNo() {
        return relatedReceiptNo;
    }

    /**
     * Holds another bill's receipt number as plain text. No foreign-key mapping is declared, so
     * nothing here checks that the referenced bill exists.
     */
    public void setRelatedReceiptNo(String relatedReceiptNo) {
        this.relatedReceiptNo = relatedReceiptNo;
    }

    public Long getShopId() {
        return shopId;
    }

    public void setShopId(Long shopId) {
        this.shopId = shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public void setShopCode(String shopCode) {
        this.shopCode = shopCode;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(String registerNo) {
        this.registerNo = registerNo;
    }

    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    /**
     * The point fields (add, use, total, deposit, loss) are independent columns; nothing in this
     * class keeps totalPoint equal to any sum of the others.
     */
    public Integer getAddPoint() {
        return addPoint;
    }

    public void setAddPoint(Integer addPoint) {
        this.addPoint = addPoint;
    }

    public Integer getUsePoint() {
        return usePoint;
    }

    public void setUsePoint(Integer usePoint) {
        this.usePoint = usePoint;
    }

    public Integer getTotalPoint() {
        return totalPoint;
    }

    public void setTotalPoint(Integer totalPoint) {
        this.totalPoint = totalPoint;
    }

    public Integer getDepositPoint() {
        return depositPoint;
    }

    public void setDepositPoint(Integer depositPoint) {
        this.depositPoint = depositPoint;
    }

    public Integer getLossPoint() {
        return lossPoint;
    }

    public void setLossPoint(Integer lossPoint) {
        this.lossPoint = lossPoint;
    }

    public Integer getPointRate() {
        return pointRate;
    }

    public void setPointRate(Integer pointRate) {
        this.pointRate = pointRate;
    }

    public Integer getPointUseAmount() {
        return pointUseAmount;
    }

    public void setPointUseAmount(Integer pointUseAmount) {
        this.pointUseAmount = pointUseAmount;
    }

    public Integer getTheChange() {
        return theChange;
    }

    public void setTheChange(Integer theChange) {
        this.theChange = theChange;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getPointReceiptNo() {
        return pointReceiptNo;
    }

    public void setPointReceiptNo(String pointReceiptNo) {
        this.pointReceiptNo = pointReceiptNo;
    }

    public Integer getPointUseFlg() {
        return pointUseFlg;
    }

    public void setPointUseFlg(Integer pointUseFlg) {
        this.pointUseFlg = pointUseFlg;
    }

    public Long getStoresId() {
        return storesId;
    }

    public void setStoresId(Long storesId) {
        this.storesId = storesId;
    }

    /**
     * Primitive int like the counters, so it is 0 rather than null until set.
     */
    public int getStoresFlg() {
        return storesFlg;
    }

    public void setStoresFlg(int storesFlg) {
        this.storesFlg = storesFlg;
    }

    /**
     * Unlike the Integer amounts above, this is a primitive long. It defaults to 0, can hold
     * values beyond the int range, and needs an explicit cast when assigned to an int.
     */
    public long getStoresTotalPrice() {
        return storesTotalPrice;
    }

    public void setStoresTotalPrice(long storesTotalPrice) {
        this.storesTotalPrice = storesTotalPrice;
    }
}
