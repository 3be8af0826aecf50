/*
 * One row of BillingModel.storesDetailList, with public fields and no logic.
 */
package jp.co.nordalio.pos.common.model;

/**
 * BillingStoresDetailModel
 *
 * 請求書明細モデル
 */
public class BillingStoresDetailModel {

	/** 表番号 */
	public String receiptNo; //レシートNO
	/** 連番 */
	public Long seqNo; //連番
	public Long productId;
	public String productName;
	public String janCode;
	/**
	 * price and itemCount are primitives, so they read 0 when a value is absent.
	 */
	public int price;
	public int itemCount;
	/**
	 * Five separate SKU strings; nothing in this class ties them together.
	 */
	public String sku1;
	public String sku2;
	public String sku3;
	public String sku4;
	public String sku5;
	public String categoryName;

	/** 登録日時 */
	public long registerDatetime;
	/** 登録者ID */
	public String registerUser;

}
