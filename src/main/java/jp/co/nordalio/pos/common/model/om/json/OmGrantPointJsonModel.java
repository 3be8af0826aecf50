package jp.co.nordalio.pos.common.model.om.json;

import jp.co.nordalio.pos.common.model.om.OmGrantPointInfoModel;

/**
 * Grant point request. It shares most fields with OmUsePointJsonModel but is not related to it by
 * type, so a field change in one does not reach the other.
 */
public class OmGrantPointJsonModel extends OmJsonModel {
	/** GUID */
	public String guid;
	/** 顧客No */
	public String kaiin_no;
	/** 会社コード */
	public String company_code;
	/** 端末No */
	public String terminal_no;
	/** 端末種別 */
	public String terminal_type;
	/** 店舗No */
	public String store_no;
	/** 取引No */
	public String tran_no;
	/** 会員ランクID */
	public int rank_id;
	/** 取引キー */
	public String tran_key;
	/** ユーザID */
	public String ope_code;
	/** 取引コード */
	public int tran_code;
	/** サマリ集計日付ID */
	public int summary_date_id;
	/** サマリ集計時刻 */
	public int summary_time;
	/** 登録システムコード */
	public String reg_sys_code;
	/** ポイント付与詳細情報 */
	public OmGrantPointInfoModel rq_grant_point_detail_info;

}
