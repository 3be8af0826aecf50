package jp.co.nordalio.pos.common.model;

import java.util.List;

/**
 * BillDetail Model
 *
 * 請求書明細モデル
 */
public class BillingDetailModel {

	/** 表番号 */
	public String receiptNo;
	/** 連番 */
	public Long seqNo;
	/** 商品情報
	 *  1：商品登録処理。
	 *  2：担当者商品登録。
	 *  3：取置
	 *  4：釣り銭返却
	 *  5：広告/部門設定
	 *  6：減トクバーコード
	 *  7：デポジット・返却　
	 *  8:担当者商品返却
	 *  9：発行
	 *  */
	public Integer itemCount; /** 個数 */
	public Integer unitPrice; /** 単価 */
	public Integer priceSegment; /** 価格区分 */
	public Integer taxType; /** 税区分 */
	public Integer productPrice; /** 売価 */
	/** 商品情報取得方法
	 *  1：商品登録処理。
	 *  2：担当者商品登録。
	 *  3：取置
	 *  4：釣り銭返却
	 *  5：広告/部門設定
	 *  6：減トクバーコード
	 *
	 *  7：デポジット・返却　
	 *  8:担当者商品返却
	 *  9：発行
	 *  */
	public String janCode; /** 商品登録時は商品コードが格納される。 */
	public String productName; /** 商品名 */
	public Long productId; /** 商品ID */
	public Long divisionId; /** 部門ID */
	public String divisionName; /** 部門名 */
	/**
	 * The amount fields on this row are nullable Integer; a missing value stays null, not 0.
	 */
	public Integer discountAmount; /** 割引合計金額 */

	/** 減トク用 */
	public Integer ps;

	/** 変換商品マスタ「有り_商品判別未」以外から取得時に商品名を設定 */
	public String receiptDispName;

	/** セール商品フラグ 　0：未売切 1：売切 */
	public Integer salesFlg;

	/** セット済み値引きリスト */
	public List<BillingDiscountModel> discountList;

	/** 対象合計Amount（ポイント計算対象用） */
	public Integer subtotalDiscountedAmount;
	public Integer subtotalDiscountedAmountTaxout;

	/** ポイント対象フラグ　0：対象 ,1：対象外 */
	public Integer pointTargetFlg;

	/** 	変換商品マスタ「強制」以外で取得された場合に設定  デフォルト：ダミー担当者ID -1 */
	public Long salesEmployeeId;
	public String employeeCode;
	public String employeeName;

	/**
	 * sellAmount is a Long, while the other amounts on this row are Integer.
	 */
	public Long sellAmount;

	/** 非対象消費税だけ別で管理 */
	public Long reducedTaxId;

	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;
}
