/*
 * Phone lookup response with status fields and a list of customer records. The list stays null
 * until something assigns it.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmCustomerInfoModel;

public class OmCustomerPhoneReferenceResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** 会員情報取得 */
	public List<OmCustomerInfoModel> rs_cust_info;
}
