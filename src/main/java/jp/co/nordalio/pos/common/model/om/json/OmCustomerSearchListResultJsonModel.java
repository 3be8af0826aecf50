/*
 * Paged customer search response. It carries status fields, the record count for this page, the
 * page number, the overall total count and the matched customer records.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmSearchCustomerInfoModel;

public class OmCustomerSearchListResultJsonModel extends OmResultJsonModel {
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
	/** ページ番号 */
	public int page_no;
	/** 総件数 */
	public int total_count;
	/** 会員情報取得 */
	public List<OmSearchCustomerInfoModel> rs_get_cus_kaiin_info;
}
