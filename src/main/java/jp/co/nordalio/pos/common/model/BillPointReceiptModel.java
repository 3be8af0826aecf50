package jp.co.nordalio.pos.common.model;

import java.util.Date;

/**
 * Bill Point Receipt 請求書ポイント票番号
 */
public class BillPointReceiptModel {
	// 表番号
	public String receiptNo;	// 表番号
	public String pointReceiptNo;	// ポイント票番号
	/**
	 * shopId, pointUp and addPoint are primitives, so unset values read as 0, not null.
	 */
	public long 	shopId;
	public String shopCode;
	public String shopName;
	public Date 	receiptDate;
	public String registerUser;
	public int 	pointUp;		// ポイントアップ率
	public int 	addPoint;		// ポイント加算率

}
