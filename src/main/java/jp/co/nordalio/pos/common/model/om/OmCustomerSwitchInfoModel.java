/*
 * Single-field record naming the store code that a customer was switched to.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmCustomerSwitchInfoModel {

	/** 切替店舗 */
	public String switch_store_code;
}
