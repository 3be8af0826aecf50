package jp.co.nordalio.pos.common.model.om;

import java.util.List;

/**
 * Search result. The yearly totals are int here but long in OmGetCustomerInfoModel.
 * switch_info_count is stored apart from rs_get_cus_switch_info, and nothing here keeps it equal
 * to the list size.
 */
public class OmSearchCustomerInfoModel {

	/** 漢字名１ */
	public String name_kj_1;
	/** 漢字名2 */
	public String name_kj_2;
	/** カナ名１ */
	public String name_kn_1;
	/** カナ名2 */
	public String name_kn_2;
	
	/** ランクID  */
	public int rank_id;
	
	/** ランク名  */
	public String rank_name;
	
	/** 誕生年  */
	public String birth_date_yyyy;
	
	/** 誕生月  */
	public String birth_date_mm;
	
	/** 誕生日  */
	public String birth_date_dd;
	
	/** 郵便番号  */
	public String post_no;
	
	/** 住所1  */
	public String addr_1;//県
	/** 住所2  */
	public String addr_2;//市
	/** 住所3  */
	public String addr_3;//以降住所
	/** 住所4  */
	public String addr_4;//「マンション・ビル」

	/** 電話番号1  */
	public String tel_no_1;

	/** 性別  */
	public String sex;

	/** メール区分  */
	public String mail_pr;

	/** PCアドレス  */
	public String pc_mobile_addr;
	/** DMフラグ  */
	public String dm_flag;
	/** MMフラグ  */
	public String mm_flag;

	/** 会員種別  */
	public String kaiin_type;

	/** 登録日  */
	public String entry_date_id;

	/** 解約日  */
	public String drop_date_id;

	/** 新ポイント基準日  */
	public String pvt_inf_date_id;

	/** ＥＣ最終購入日  */
	public String ec_entry_date_id;

	/** 会員状態  */
	public String kaiin_status;
	
	/** 解約理由  */
	public String cd47;
	
	/** 商品ＥＣフラグ  */
	public String pur_ec_flag;

	/** カード発送日   */
	public String comp_dist_date_id;
	
	/** 最終購入店舗   */
	public String last_pur_store_code;

	/** カード発送店舗   */
	public String comp_dist_store_code;

	/** 主店舗   */
	public String store_code_n;
	
	/** 年間通算額　昨年   */
	public int last_year_summary;
	
	/** 年間通算額　今年   */
	public int current_year_summary;
	
	/** 会員カードNO  */
	public String kaiin_no;
	
	/** カウント   */
	public int switch_info_count;
	
	/** 変更データ  */
	public List<OmCustomerSwitchInfoModel> rs_get_cus_switch_info;


	public String pin_no;		/** PINナンバー  */

}
