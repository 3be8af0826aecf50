/*
 * Point lookup request keyed by customer and store numbers, plus the inherited API key.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmPointReferenceJsonModel extends OmJsonModel {
	/** 顧客No */
	public String kaiin_no;
	/** 店舗No */
	public String store_no;
}
