/*
 * Customer lookup request keyed by phone number, plus the inherited API key.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmCustomerPhoneReferenceJsonModel extends OmJsonModel {
	/** 電話番号 */
	public String tel_no;
}
