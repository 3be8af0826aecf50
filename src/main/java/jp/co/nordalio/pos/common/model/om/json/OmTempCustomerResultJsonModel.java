/*
 * Temporary customer response holding status fields and the GUID returned with them.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmTempCustomerResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** GUID */
	public String guid;
}
