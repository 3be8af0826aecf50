/*
 * One campaign's point settings in a response: campaign number, cumulative base points, sale bonus
 * points, fixed points and point limit days. It holds separate normal and sale values for base
 * points, base rate and bonus rate. Rates are float and points are int.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmCampaignInfoResponseModel {

	/** キャンペーン番号 */
	public String cmpn_no;

	/** 過去通算付与基本ポイント */
	public int proper_point_amt_total;

	/** 販売通算付与ボーナスポイント */
	public int sale_bonus_point;

	/** 販売通算付与基本ポイント */
	public int sale_point_amt_total;

	/** ポイント基準倍率(通常) */
	public float proper_base_rate;

	/** 固定付与ポイント */
	public int fixed_grant_point;

	/** ポイントボーナス(通常) */
	public int proper_bonus_point;

	/** ポイント基準倍率(販売) */
	public float sale_base_rate;

	/** ポイント基準日数 */
	public int point_limit_date;

	/** ボーナス倍率(通常) */
	public float proper_bonus_rate;

	/** 販売ボーナス倍率 */
	public float sale_bonus_rate;

	/** 基本ポイント(販売) */
	public int sale_base_point;

	/** 基本ポイント(通常) */
	public int proper_base_point;
}
