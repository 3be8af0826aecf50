/*
 * Point lookup response with status fields, the customer and store numbers, the expiry date, the
 * normal, limited, owned and overall point totals, and campaign point records.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmCampaignModel;

/**
 * Each total is an independent int field. Nothing here derives total_point from the others, and
 * each total stays 0 until it is set.
 */
public class OmPointReferenceResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** 顧客No */
	public String kaiin_no;
	/** 店舗No */
	public String store_no;
	/** レコード数 */
	public int count;
	/** ポイント期限日 */
	public int point_limit_date;
	/** 通常ポイント合計 */
	public int normal_point_total;
	/** 期限付きポイント合計 */
	public int limit_point_total;
	/** 所持ポイント合計 */
	public int own_point_total;
	/** 合計ポイント */
	public int total_point;
	/** キャンペーンポイント取得 */
	public List<OmCampaignModel> rs_gt_cmpn_point;
}
