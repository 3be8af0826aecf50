package jp.co.nordalio.pos.common.model.om.json;

import jp.co.nordalio.pos.common.model.om.OmCustomerMailInfoModel;
import jp.co.nordalio.pos.common.model.om.OmMailChoiceInfoModel;
import jp.co.nordalio.pos.common.model.om.OmRegisterCustomerChildInfoModel;

/**
 * Carries a source and a destination member number plus the full member profile. The birth date is
 * split into three String parts, not held as one date. The three point fields are ints, so an
 * unset value cannot be told apart from zero. The nested mail, child and mail choice models are
 * single objects and stay null until set.
 */
public class OmExchangeCustomerJsonModel extends OmJsonModel {
	/** GUID */
	public String guid;
	/** 赤外線情報 */
	public String cd47;
	/** 登録元顧客No */
	public String kaiin_no_src;
	/** 登録先顧客No */
	public String kaiin_no_des;
	/** 会社コード */
	public String company_code;
	/** 店舗コード */
	public String store_code_n;
	/** 入力ルート */
	public String input_route;
	/** 登録システムコード */
	public String reg_sys_code;
	/** 氏名カナ1 */
	public String name_kn_1;
	/** 氏名カナ2 */
	public String name_kn_2;
	/** 氏名漢字1 */
	public String name_kj_1;
	/** 氏名漢字2 */
	public String name_kj_2;
	/** 住所1 */
	public String addr_1;
	/** 住所2 */
	public String addr_2;
	/** 住所3 */
	public String addr_3;
	/** 住所4 */
	public String addr_4;
	/** 郵便番号 */
	public String post_no;
	/** 誕生日年月日1 */
	public String birth_date_yyyy;
	/** 誕生日年月日2 */
	public String birth_date_mm;
	/** 誕生日年月日3 */
	public String birth_date_dd;
	/** 性別 */
	public String sex;
	/** 電話番号1 */
	public String tel_no_1;
	/** 会員パスワード */
	public String password;
	/** PC/モバイルメールアドレス */
	public String pc_mobile_addr;
	/** DM要否フラグ */
	public String dm_flag;
	/** 携帯フラグ */
	public String mm_flag;
	/** メールPR */
	public String mail_pr;

	/** 前年ポイント概算 */
	public int last_year_summary;
	/** 今年ポイント概算 */
	public int current_year_summary;
	/** 付与ポイント */
	public int grant_point;

	/** 	会員メール情報登録 */
	public OmCustomerMailInfoModel rq_ed_cus_mail_info;


	/** 会員お子様情報登録 */
	public OmRegisterCustomerChildInfoModel rq_reg_cus_child_info;
	/** 会員メール配信希望情報登録 */
	public OmMailChoiceInfoModel rq_mail_choice_info;

}
