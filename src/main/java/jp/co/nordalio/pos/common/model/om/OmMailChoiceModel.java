/*
 * One mail-magazine choice, identified by brand, kind and store code strings.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmMailChoiceModel {

	/** ブランドコード */
	public String brl_code;
	
	/** 種別コード */
	public String kind_code;
	
	/** 店舗コード */
	public String store_code;
}
