package jp.co.nordalio.pos.common.model.om;

/**
 * allow_use_flg is a String, not a numeric flag. own_point and point_limit_date are ints.
 */
public class OmCampaignModel {

	//情報
	public String cmpn_no;			// キャンペーンNO
	public String cmpn_name;		// キャンペーン名称
	public int own_point;			// ポイント残高
	public int point_limit_date;	// ポイント失効日付
	public String avail_store_grp_name;	// 利用可能店舗グループ名称
	public String allow_use_flg;		// 利用可能フラグ

}
