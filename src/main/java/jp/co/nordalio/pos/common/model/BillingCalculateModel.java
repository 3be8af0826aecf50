package jp.co.nordalio.pos.common.model;

/**
 * 請求書-計算対象ファイルデータ
 *
 *
 * 請求書-計算対象ファイルデータモデル
 */
public class BillingCalculateModel {
	/** 表番号 */
	public String receiptNo;
	/** 連番 */
	public int seqNo;
	/** 税区分　1=内税、2＝外税 */
	public int taxRate;
	/** 対象消費税 */
	public int excludeTaxAmount;
	/** 非対象消費税 */
	public int excludeSalesAmount;
	/** 内税対象 */
	public int taxInAmount;
	/** 外税対象 */
	public int taxOutAmount;
	/** 内税 */
	public int taxInSalesAmount;
	/** 外税 */
	public int taxOutSalesAmount;
	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;
}
