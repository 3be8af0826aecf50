/*
 * Transaction info response carrying status fields, a record count and the list of transaction
 * records. The list is null until it is assigned.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmTransactionInfoResponseModel;

public class OmTransactionInfoResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** レコード数 */
	public int count;
	/** 取引情報取得 */
	public List<OmTransactionInfoResponseModel> rs_tran_info_rec;
}
