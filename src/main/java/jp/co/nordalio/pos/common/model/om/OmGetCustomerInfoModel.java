package jp.co.nordalio.pos.common.model.om;

/**
 * Customer detail result. Names, birth date and address are split into String parts, and rank_id
 * is an int. last_year_summary and current_year_summary are long here but int in
 * OmSearchCustomerInfoModel, so copying them across needs a narrowing cast.
 */
public class OmGetCustomerInfoModel {

	/** 漢字氏名1 */
	public String name_kj_1;		// 苗字（氏）
	/** 漢字氏名2 */
	public String name_kj_2;		// 名（名）
	/** カナ1 */
	public String name_kn_1;		// 苗字（氏）
	/** カナ2 */
	public String name_kn_2;		// 名（名）
	/** ランク名 */
	public String rank_name;
	/** 誕生年 */
	public String birth_date_yyyy;
	/** 誕生月 */
	public String birth_date_mm;
	/** 誕生日 */
	public String birth_date_dd;
	/** 郵便番号 */
	public String post_no;
	/** 住所1 */
	public String addr_1;			// 県
	/** 住所2 */
	public String addr_2;			// 市
	/** 住所3 */
	public String addr_3;			// 以降住所
	/** 住所4 */
	public String addr_4;			// マンション・ビル
	/** 電話番号1 */
	public String tel_no_1;
	/** 性別 */
	public String sex;
	/** メール名 */
	public String mail_pr;
	/** PC/ﾓﾊﾞｲﾙｱﾄﾞﾚｽ */
	public String pc_mobile_addr;
	/** DM(DM) */
	public String dm_flag;
	/** メールマガジ選択フラグ */
	public String mm_flag;			// メールマガジ
	/** 会員タイプ */
	public String kaiin_type;
	/** ランクID(ランクコード) */
	public int rank_id;
	/** 登録日 */
	public String entry_date_id;
	/** 解約日 */
	public String drop_date_id;
	/** 最終更新日 */
	public String pvt_inf_date_id;
	/** 購入有無(PC_MB) */
	public String pur_ec_flag;
	/** EC最終購入日 */
	public String ec_entry_date_id;
	/** 会員状態 */
	public String kaiin_status;
	/** 解約理由 */
	public String cd47;
	/** カード発送日 */
	public String comp_dist_date_id;
	/** カード発送店舗 */
	public String comp_dist_store_code;
	/** 主店舗 */
	public String store_code_n;
	/** 年間通算額_昨年 */
	public long last_year_summary;
	/** 年間通算額_当年 */
	public long current_year_summary;
	/** PINナンバー */
	public String pin_no;
	
}
