package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * Billing JsonModel
 *
 * 請求書Jsonモデル
 */
public class BillingModel {

	/**
	 * Nothing in this class initializes the list fields or omInfo, so each can be null on a new
	 * bill; check before iterating.
	 */
	public String createVersionNo; /** 作成時のバージョンNo */
	public String sendVersionNo; /** 送信時のバージョンNo */

	/** 請求書-計算対象ファイルデータ */
	public List<BillingCalculateModel> calculateList;

	/** 請求書明細情報 */
	public List<BillingDetailModel> detailList;

	/** 請求書内税外税情報 */
	public List<BillingDetailTaxModel> detailTaxList;

	/** 請求書支払情報 */
	public List<BillPaymentModel> paymentList;

	/** 請求書ポイント情報 */
	public List<BillingPointModel> pointList;

	/** 請求書クーポン情報 */
	public List<BillingCouponModel> couponList;

	/** 請求書割引情報 */
	public List<BillingDiscountModel> discountList;

	/** OM企画情報 */
	public List<BillingOmCampaignModel> omCampaignList;

	/** OM基本情報 */
	public BillingOmInfoModel omInfo;

	public List<BillingStoresDetailModel> storesDetailList;
	/**
	 * A newly constructed bill has storesFlg 0 and storesTotalPrice 0. Only 1 marks a stores bill.
	 */
	public int storesFlg = 0;	//	1:ストアーズ
	public long storesTotalPrice = 0;
	/**
	 * storesId is a nullable Long and stays null when storesFlg is 0 unless set.
	 */
	public Long storesId; 		//ストアーズID

	/** 表番号 */
	public String receiptNo; 				// 表番号
	/** ポイント票番号 */
	public String pointReceiptNo; 			// ポイント票番号
	/** 日時 */
	public Timestamp billDatetime; 				// 日時
	/** 伝票日付 */
	public Date receiptDate;
	/** 本日売上金額 */
	public Integer totalSaleAmount;					// 本日売上金額
	/** 本日点数 */
	public Integer totalItemCount;					// 本日点数
	/** 釣り銭返却 */
	public Integer theChange;					// 釣り銭
	/**
	 * Unlike taxRate in BillingCalculateModel, this one is a nullable Integer.
	 */
	public Integer taxRate;					// 税率
	public Integer taxAmount;					// 消費税額
	/** 内税対象 */
	public Integer taxInAmount;
	/** 外税対象 */
	public Integer taxOutAmount;
	/** 内税対象Bfr */
	public Integer taxOutAmountBfr;
	/** 非課税 */
	public Integer taxExemption;
	/** クーポン値引き合計金額 */
	public Integer couponDiscountAmount;
	/** カード番号 */
	public String custCardNo;					// カード番号
	/** 合計ポイント */
	public Integer totalPoint;
	/**
	 * The point counts are Integer and may be null; treat null separately from 0 when totalling.
	 */
	public Integer usePoint;					// 使用ポイント
	public Integer pointUseAmount;		// 使用金額から払ったポイント
	public Integer lossPoint;					// 消失ポイント
	public Integer addPoint;					// 加算ポイント
	/** ポイントカード内容 */
	public PointReceiptModel pointReceipt;
	public Integer depositPoint;					// デポジットポイント
	/** 口数 */
	public Integer receiptCount;				// OMの場合口数
	/** 表番号修正時に関連表番号入力 */
	public String relatedReceiptNo;
	/** 登録エンティティ　レジ、従業員等識別用 */
	public Long registerId;
	/**
	 * These register and seller identification fields accompany registerId and sellerId and are
	 * filled independently.
	 */
	public String registerNo;
	public Long registerEmployeeId;
	public String registerEmployeeCode;
	public String registerEmployeeName;

	/** 担当者 */
	public Long sellerId;
	public String seller;
	public String sellerCode;
	/** 請求書区分　13：トリミング */
	public Integer billType;
	/** 出力名称 */
	public String receipitDispName;
	/** ポイント使用フラグ（会員ポイント） 0：未使用、1:使用 */
	public Integer pointUseFlg;
	/** 店舗マスタID */
	public Long shopId;
	/**
	 * shopName and shopCode are separate from shopId, so nothing keeps the three consistent.
	 */
	public String shopName;
	public String shopCode;

	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;

}
