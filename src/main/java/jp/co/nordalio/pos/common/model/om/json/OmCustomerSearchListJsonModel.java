package jp.co.nordalio.pos.common.model.om.json;

/**
 * Customer search request. page_no and disp_count are ints, so both read 0 when not set.
 */
public class OmCustomerSearchListJsonModel extends OmJsonModel {
	/** 会社コード */
	public String company_code;
	/** 店舗No */
	public String store_no;
	/** 顧客No */
	public String kaiin_no;
	/** 名前カナ1 */
	public String name_kn_1;
	/** 名前カナ2 */
	public String name_kn_2;
	/** 名前漢字1 */
	public String name_kj_1;
	/** 名前漢字2 */
	public String name_kj_2;
	/** 住所 */
	public String addr;
	/** 郵便番号 */
	public String post_no;
	/** 電話番号1 */
	public String tel_no_1;
	/** PCモバイルアドレス */
	public String pc_mobile_addr;
	/** ページ番号 */
	public int page_no;
	/** 表示件数 */
	public int disp_count;

}
