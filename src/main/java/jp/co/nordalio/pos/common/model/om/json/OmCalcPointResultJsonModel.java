/*
 * Point calculation response holding status fields, a record count, the base, bonus and granted
 * point totals, and a list of per-campaign results.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmCampaignInfoResponseModel;

/**
 * Declares its own api_key, int result and error fields next to the inherited String result_code
 * and err_msg, so both sets of status fields exist on each instance.
 */
public class OmCalcPointResultJsonModel extends OmResultJsonModel {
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
	/** 基本ポイント合計 */
	public int base_point_total;
	/** ボーナスポイント合計 */
	public int bonus_point_total;
	/** 付与ポイント合計 */
	public int grant_point_total;
	/** キャンペーン情報応答 */
	public List<OmCampaignInfoResponseModel> rs_cmpn_info;
}
