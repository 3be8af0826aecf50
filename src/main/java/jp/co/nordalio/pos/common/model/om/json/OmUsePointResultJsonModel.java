/*
 * Point use response holding status fields and a GUID. No point balance is returned here.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmUsePointResultJsonModel extends OmResultJsonModel {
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
