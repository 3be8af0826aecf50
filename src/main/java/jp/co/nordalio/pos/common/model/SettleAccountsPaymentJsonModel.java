/*
 * Per-payment settlement line; its amounts, change and counts are boxed and nullable, but
 * paymentTypeId is a primitive long.
 */
package jp.co.nordalio.pos.common.model;

public class SettleAccountsPaymentJsonModel extends JsonModel{

	public Long paymentId;
	public String paymentName;
	public Long paymentAmount;	
	public Long paymentChange;
	public Long paymentCount;
	public Long chnageCount;
	public long paymentTypeId;
}
