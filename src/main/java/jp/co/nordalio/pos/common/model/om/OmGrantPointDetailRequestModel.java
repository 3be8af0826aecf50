/*
 * One point-grant request line: points granted, base and supplementary points, cumulative base
 * points, limit days, transaction sub-number and campaign number.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmGrantPointDetailRequestModel {
	
	/** ポイント付与数 */
	public int add_point;

	/** 付与基本ポイント */
	public int add_point_base;
	
	/** 付与補填ポイント */
	public int add_point_bouns;

	/** 通算付与基本ポイント */
	public int point_amt;

	/** 基準日数 */
	public int point_limit_date;
	
	/** トランザクション枝番 */
	public int tran_seq;

	/** キャンペーン番号 */
	public String cmpn_no;
}
