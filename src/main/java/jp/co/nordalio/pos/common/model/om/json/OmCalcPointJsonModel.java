/*
 * Point calculation request carrying the customer and store numbers, calculation base date and
 * time, point expiry base date and campaign details, plus the inherited API key.
 */
package jp.co.nordalio.pos.common.model.om.json;

import jp.co.nordalio.pos.common.model.om.OmCampaignInfoRequestModel;

public class OmCalcPointJsonModel extends OmJsonModel {
	/** 顧客No */
	public String kaiin_no;
	/** 店舗No */
	public String store_no;
	/** 算出基準日 */
	public int point_cal_base_date;
	/** 算出基準時刻 */
	public String point_cal_base_time;
	/** ポイント期限基準日 */
	public int point_limit_base_date;
	/** キャンペーン情報 */
	public OmCampaignInfoRequestModel rq_cmpn_info;

}
