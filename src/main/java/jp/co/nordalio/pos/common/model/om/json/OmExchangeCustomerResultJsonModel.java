package jp.co.nordalio.pos.common.model.om.json;

/**
 * Exchange response. point is a String here, while point totals in other responses are int.
 */
public class OmExchangeCustomerResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** 会員No */
	public String kaiin_no;
	/** ランクID */
	public String rank_id;
	/** ランク名称 */
	public String rank_name;
	/** 有効ポイント */
	public String point;
	/** GUID */
	public String guid;
}
