/*
 * Point grant response carrying status fields, a record count, the GUID and a list of per-detail
 * grant results.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmGrantPointDetailResponseModel;

/**
 * count is a separate int that nothing here keeps equal to the list size. The list stays null
 * until it is assigned.
 */
public class OmGrantPointResultJsonModel extends OmResultJsonModel {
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
	/** GUID */
	public String guid;
	/** ポイント付与詳細 */
	public List<OmGrantPointDetailResponseModel> rs_grant_point_detail_rec;
}
