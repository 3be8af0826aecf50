/*
 * Search response that carries the run time, a result code, a new receipt number and the bill that
 * was found.
 */
package jp.co.nordalio.pos.common.model;

import java.util.Date;

import jp.co.nordalio.pos.common.constant.ResultCode;

public class BillSearchResultJsonModel extends JsonModel {

	/** 実行日時 */
	public Date executeDate;
	/** 結果*/
	public ResultCode resultCode;
	/** 新表番号*/
	public String newReceiptNumber;
	/** 請求書 */
	public BillingModel bill;

}
