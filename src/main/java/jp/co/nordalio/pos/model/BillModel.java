package jp.co.nordalio.pos.model;

import java.io.Serializable;
import java.util.Date;

/**
 * T_BILLを参照して明細画面用に使うデータモデル
 *
 */
public class BillModel implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	// 売上決済番号
	private String receiptNo; //DB格納値

	//// T03:T_BILL  (Bill)
	//	SEND_SERVER INTEGER     0 否定
	//	SEND_SERVER INTEGER     1 肯定
	private int sendServer; //DB格納値

	//// T03:レシートバリエーションデータ (ReceiptVariation)
	// 0:通常伝票 = 立替伝票、通常伝票、仕入伝票、返金伝票、出金伝票。
	// 1:加算販売一時伝票
	// 4:有効手数料・有効引き換えデータ作成
	// 9:番号のみの受領書
	// 10:その他データ
	private Integer billType;

	// 伝票登録日時
	private String billDatetime; //DB格納値

	// 伝票日付
	private String receiptDate; //DB格納値

	// 売上対象のポイントカードNO
	private String custCardNo;

	// 利用した獲得ポイント
	private Integer depositPoint;

	// 消失ポイント
	private Integer lossPoint;

	// 適用されたポイント倍率
	private Integer pointRate;

	// 端末ID(レジID)
	private String registerEmployeeId; //DB格納値

	// 売上対象のレジ号機
	private String registerNo;

	// 売上対象ショップコード
	private String shopCode;

	// 売上対象ショップ名
	private String shopName;

	// 売上対象ショップID
	private Long shopId;

	// 店員
	private String seller;

	// 店員コード
	private String sellerCode;

	// 店員ID
	private String sellerId; //DB格納値

	// レシート数
	private Integer receiptCount;

	// 商品名、その付帯商品含む
	private String productName;

	// 消費税レート
	private Integer taxRate;

	// 内消費税・外消費税
	private Integer taxInAmount;
	/**
	 * Like taxInAmount, these are boxed Integers. They stay null until set, and unboxing an unset
	 * one into an int throws NullPointerException.
	 */
	private Integer taxOutAmount;
	private Integer taxOutAmountBfr; //DB格納値

	// お釣り
	private Integer theChange;

	// 関連伝票番号
	private String relatedReceiptNo; //DB格納値

	// 伝票に含まれる商品Item数の合計
	private String totalItemCount;

	// 税込金額
	private String totalSaleAmount; //DB格納値

	// 伝票総消費税額
	private String taxAmount; //DB格納値

	// 伝票の税抜き金額
	private String taxExemption; //DB格納値

	// 伝票の利用ポイント額
	private String pointUseAmount;

	// 伝票で使われたポイント
	private String usePoint; //DB格納値

	// 伝票の付与ポイント（利用ポイントとは別に獲得される）
	private String addPoint; //DB格納値

	// トータルポイント数
	private String totalPoint; //DB格納値

	// レジからデータを作った人の情報を格納
	private String registerEmployeeCode;
	/**
	 * The employee code and name are set separately from registerEmployeeId, and nothing here
	 * keeps the three consistent.
	 */
	private String registerEmployeeName;

	// 表示用伝票番号
	private String receiptDispName; //DB格納値

	// useridのこと
	private String registerUser; //DB格納値

	//// T_BILL  (Bill) 現在制作されたのがいつかのユニーク
	private Long registerDatetime; //DB格納値

	// バージョンNo
	private String versionNo; //DB格納値

	// ポイント取引有無フラグ(1:あり、0:なし)
	private int pointUseFlg;

	// T_STORESのID登録値
	private Long storesId;

	// STORES_FLG格納値
	protected int storesFlg;

	// 仕掛のトータル合計金額
	protected long storesTotalPrice;

	public String getReceiptNo() {
		return receiptNo;
	}
	public void setReceiptNo(String receiptNo) {
		this.receiptNo = receiptNo;
	}
	/**
	 * @return sendServer
	 */
	public int getSendServer() {
		// sendServer is a primitive int, so it can never be null. A new model reads 0, the
		// negative value in the field comment, until it is set.
		return sendServer;
	}

	/**
	 * @param sendServer 設定する sendServer
	 */
	public void setSendServer(int sendServer) {
		this.sendServer = sendServer;
	}

	/**
	 * The item count is held as a String, not a number. Callers parse it before arithmetic and
	 * must allow for null when it was never set.
	 */
	public String getTotalItemCount() {
		return totalItemCount;
	}
	public void setTotalItemCount(String totalItemCount) {
		this.totalItemCount = totalItemCount;
	}
	/**
	 * The sale, tax and point totals are also Strings. The setters accept any text, with no check
	 * that it is numeric or that the tax amounts add up to the total.
	 */
	public String getTotalSaleAmount() {
		return totalSaleAmount;
	}
	public void setTotalSaleAmount(String totalSaleAmount) {
		this.totalSaleAmount = totalSaleAmount;
	}
	public String getTaxAmount() {
		return taxAmount;
	}
	public void setTaxAmount(String taxAmount) {
		this.taxAmount = taxAmount;
	}
	public String getTaxExemption() {
		return taxExemption;
	}
	public void setTaxExemption(String taxExemption) {
		this.taxExemption = taxExemption;
	}
	public String getPointUseAmount() {
		return pointUseAmount;
	}
	public void setPointUseAmount(String pointUseAmount) {
		this.pointUseAmount = pointUseAmount;
	}
	public String getUsePoint() {
		return usePoint;
	}
	public void setUsePoint(String usePoint) {
		this.usePoint = usePoint;
	}
	public String getAddPoint() {
		return addPoint;
	}
	public void setAddPoint(String addPoint) {
		this.addPoint = addPoint;
	}
	public String getTotalPoint() {
		return totalPoint;
	}
	public void setTotalPoint(String totalPoint) {
		this.totalPoint = totalPoint;
	}
	/**
	 * billDatetime and billDatetimeDate are separate fields, and setting one never updates the
	 * other. Code that fills one form must also fill the other if both are read.
	 */
	public String getBillDatetime() {
		return billDatetime;
	}
	public void setBillDatetime(String billDatetime) {
		this.billDatetime = billDatetime;
	}
	/**
	 * receiptDate and receiptDateDate likewise hold the same date in two independent forms.
	 */
	public String getReceiptDate() {
		return receiptDate;
	}
	public void setReceiptDate(String receiptDate) {
		this.receiptDate = receiptDate;
	}
	public String getRegisterEmployeeId() {
		return registerEmployeeId;
	}
	public void setRegisterEmployeeId(String registerEmployeeId) {
		this.registerEmployeeId = registerEmployeeId;
	}
	public String getSellerId() {
		return sellerId;
	}
	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}
	public String getSeller() {
		return seller;
	}
	public void setSeller(String seller) {
		this.seller = seller;
	}
	/**
	 * billType is a boxed Integer and may be null. Compare it with equals or check for null before
	 * unboxing, since unboxing null throws. The field comment lists the known codes.
	 */
	public Integer getBillType() {
		return billType;
	}
	public void setBillType(Integer billType) {
		this.billType = billType;
	}
	public Integer getReceiptCount() {
		return receiptCount;
	}
	public void setReceiptCount(Integer receiptCount) {
		this.receiptCount = receiptCount;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public Integer getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(Integer taxRate) {
		this.taxRate = taxRate;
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
	public Integer getTheChange() {
		return theChange;
	}
	public void setTheChange(Integer theChange) {
		this.theChange = theChange;
	}
	/**
	 * @return registerEmployeeCode
	 */
	public String getRegisterEmployeeCode() {
		return registerEmployeeCode;
	}
	/**
	 * @param registerEmployeeCode 設定する registerEmployeeCode
	 */
	public void setRegisterEmployeeCode(String registerEmployeeCode) {
		this.registerEmployeeCode = registerEmployeeCode;
	}
	/**
	 * @return registerEmployeeName
	 */
	public String getRegisterEmployeeName() {
		return registerEmployeeName;
	}
	/**
	 * @param registerEmployeeName 設定する registerEmployeeName
	 */
	public void setRegisterEmployeeName(String registerEmployeeName) {
		this.registerEmployeeName = registerEmployeeName;
	}

	/**
	 * @return receiptDispName
	 */
	public String getReceiptDispName() {
		return receiptDispName;
	}
	/**
	 * @param receiptDispName 設定する receiptDispName
	 */
	public void setReceiptDispName(String receiptDispName) {
		this.receiptDispName = receiptDispName;
	}
	/**
	 * @return relatedReceiptNo
	 */
	public String getRelatedReceiptNo() {
		return relatedReceiptNo;
	}
	/**
	 * @param relatedReceiptNo 設定する relatedReceiptNo
	 */
	public void setRelatedReceiptNo(String relatedReceiptNo) {
		this.relatedReceiptNo = relatedReceiptNo;
	}
	/**
	 * @return shopCode
	 */
	public String getShopCode() {
		return shopCode;
	}
	/**
	 * @param shopCode 設定する shopCode
	 */
	public void setShopCode(String shopCode) {
		this.shopCode = shopCode;
	}
	/**
	 * @return shopName
	 */
	public String getShopName() {
		return shopName;
	}
	/**
	 * @param shopName 設定する shopName
	 */
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	/**
	 * @return registerNo
	 */
	public String getRegisterNo() {
		return registerNo;
	}
	/**
	 * @param registerNo 設定する registerNo
	 */
	public void setRegisterNo(String registerNo) {
		this.registerNo = registerNo;
	}
	/**
	 * @return shopId
	 */
	public Long getShopId() {
		return shopId;
	}
	/**
	 * @param shopId 設定する shopId
	 */
	public void setShopId(Long shopId) {
		this.shopId = shopId;
	}
	/**
	 * @return custCardNo
	 */
	public String getCustCardNo() {
		return custCardNo;
	}
	/**
	 * @param custCardNo 設定する custCardNo
	 */
	public void setCustCardNo(String custCardNo) {
		this.custCardNo = custCardNo;
	}
	/**
	 * @return depositPoint
	 */
	public Integer getDepositPoint() {
		return depositPoint;
	}
	/**
	 * @param depositPoint 設定する depositPoint
	 */
	public void setDepositPoint(Integer depositPoint) {
		this.depositPoint = depositPoint;
	}
	/**
	 * @return lossPoint
	 */
	public Integer getLossPoint() {
		return lossPoint;
	}
	/**
	 * @param lossPoint 設定する lossPoint
	 */
	public void setLossPoint(Integer lossPoint) {
		this.lossPoint = lossPoint;
	}
	/**
	 * @return pointRate
	 */
	public Integer getPointRate() {
		return pointRate;
	}
	/**
	 * @param pointRate 設定する pointRate
	 */
	public void setPointRate(Integer pointRate) {
		this.pointRate = pointRate;
	}
	/**
	 * @return sellerCode
	 */
	public String getSellerCode() {
		return sellerCode;
	}
	/**
	 * @param sellerCode 設定する sellerCode
	 */
	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}
	/**
	 * @return billDatetimeDate
	 */
	public Date getBillDatetimeDate() {
		return billDatetimeDate;
	}
	/**
	 * @param billDatetimeDate 設定する billDatetimeDate
	 */
	public void setBillDatetimeDate(Date billDatetimeDate) {
		this.billDatetimeDate = billDatetimeDate;
	}
	/**
	 * @return receiptDateDate
	 */
	public Date getReceiptDateDate() {
		return receiptDateDate;
	}
	/**
	 * @param receiptDateDate 設定する receiptDateDate
	 */
	public void setReceiptDateDate(Date receiptDateDate) {
		this.receiptDateDate = receiptDateDate;
	}
	/**
	 * @return registerDatetime
	 */
	public Long getRegisterDatetime() {
		// registerDatetime is a boxed Long and may be null, unlike the primitive registration
		// times in the campaign models.
		return registerDatetime;
	}
	/**
	 * @param registerDatetime 設定する registerDatetime
	 */
	public void setRegisterDatetime(Long registerDatetime) {
		this.registerDatetime = registerDatetime;
	}
	/**
	 * @return useridのこと
	 */
	public String getRegisterUser() {
		return registerUser;
	}
	/**
	 * @param registerUser 設定する registerUser
	 */
	public void setRegisterUser(String registerUser) {
		this.registerUser = registerUser;
	}
	/**
	 * @return versionNo
	 */
	public String getVersionNo() {
		return versionNo;
	}
	/**
	 * @param versionNo 設定する versionNo
	 */
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	/**
	 * @return pointUseFlg
	 */
	public int getPointUseFlg() {
		// This is a primitive flag where 1 means point transactions exist and 0 means none. An
		// unset model reads 0.
		return pointUseFlg;
	}
	/**
	 * @param pointUseFlg 設定する pointUseFlg
	 */
	public void setPointUseFlg(int pointUseFlg) {
		this.pointUseFlg = pointUseFlg;
	}
	/**
	 * @return storesId
	 */
	public Long getStoresId() {
		return storesId;
	}
	/**
	 * @param storesId 設定する storesId
	 */
	public void setStoresId(Long storesId) {
		this.storesId = storesId;
	}
	/**
	 * @return storesFlg
	 */
	public int getStoresFlg() {
		// storesFlg and storesTotalPrice are protected, so subclasses and classes in this package
		// can change them without going through these setters.
		return storesFlg;
	}
	/**
	 * @param storesFlg 設定する storesFlg
	 */
	public void setStoresFlg(int storesFlg) {
		this.storesFlg = storesFlg;
	}
	/**
	 * This is a primitive long, so an unset total reads 0 rather than null.
	 */
	public long getStoresTotalPrice() {
		return storesTotalPrice;
	}
	public void setStoresTotalPrice(long storesTotalPrice) {
		this.storesTotalPrice = storesTotalPrice;
	}


	// 伝票登録日時(Date型)
	private Date billDatetimeDate;

	// 伝票日付(Date型)
	private Date receiptDateDate;
}
