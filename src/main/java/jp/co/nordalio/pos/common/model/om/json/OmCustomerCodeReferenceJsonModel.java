/*
 * Customer lookup request keyed by member number, plus the inherited API key.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmCustomerCodeReferenceJsonModel extends OmJsonModel {
	/** 会員No */
	public String kaiin_no;
}
