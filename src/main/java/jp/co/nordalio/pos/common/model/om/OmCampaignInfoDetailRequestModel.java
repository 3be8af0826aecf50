/*
 * One campaign entry in a request: campaign number plus two cumulative base-point totals.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmCampaignInfoDetailRequestModel {

	/** 過去通算付与基本ポイント */
	public int proper_point_amt_total;

	/** キャンペーン番号 */
	public String cmpn_no;

	/** 販売通算付与基本ポイント */
	public int sale_point_amt_total;
}
