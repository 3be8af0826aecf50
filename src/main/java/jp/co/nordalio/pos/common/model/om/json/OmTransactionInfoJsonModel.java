package jp.co.nordalio.pos.common.model.om.json;

import jp.co.nordalio.pos.common.model.om.OmTransactionInfoRequestModel;

/**
 * Transaction info request. The ten shop codes are separate fields rather than a list, so an
 * eleventh would need a new field. Unlike the point requests, it has no rank_id or summary_time.
 */
public class OmTransactionInfoJsonModel extends OmJsonModel {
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
	/** 取引キー */
	public String tran_key;
	/** ユーザID */
	public String ope_code;
	/** 取引コード */
	public int tran_code;
	/** サマリ集計日付ID */
	public int summary_date_id;
	/** 登録システムコード */
	public String reg_sys_code;
	/** マイショップコード1 */
	public String my_shop_code1;
	/** マイショップコード2 */
	public String my_shop_code2;
	/** マイショップコード3 */
	public String my_shop_code3;
	/** マイショップコード4 */
	public String my_shop_code4;
	/** マイショップコード5 */
	public String my_shop_code5;
	/** マイショップコード6 */
	public String my_shop_code6;
	/** マイショップコード7 */
	public String my_shop_code7;
	/** マイショップコード8 */
	public String my_shop_code8;
	/** マイショップコード9 */
	public String my_shop_code9;
	/** マイショップコード10 */
	public String my_shop_code10;
	/** 取引情報 */
	public OmTransactionInfoRequestModel rq_tran_info;
}
