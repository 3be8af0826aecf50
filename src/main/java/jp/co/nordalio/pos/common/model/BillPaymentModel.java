package jp.co.nordalio.pos.common.model;

/**
 * Payment row of a receipt. amount, paymentChangeType and keep are Integer, so unset values stay
 * null rather than 0.
 */
public class BillPaymentModel {
	/** 表番号 */
	public String receiptNo;
	/** 連番 */
	public int seqNo;
	/** 支払区分ID */
	public Long paymentTypeId;
	/** 支払区分名 */
	public String paymentName;
	/** 支払金額 */
	public Integer amount;
	/** 支払区分ID　釣り銭返却　0: 無し、1：釣り銭、2：端数調整、3：クーポン *//** 釣り銭 */
	public Integer paymentChangeType;
	/** 仕立て */
	public Integer keep;

	/** 支払明細ID */
	public Long paymentId;

	/** 登録日時 */
	public Long registerDatetime;
	/** 登録者ID */
	public String registerUser;
}
