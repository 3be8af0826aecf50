package jp.co.nordalio.pos.common.model.om;

/**
 * rank_id is a String here, unlike the int rank_id in other Om models. datetime is a raw long with
 * no conversion in this class.
 */
public class OmVisitPointModel {

	/** OM店舗コード */
	public String om_shop_code;

	/** 店舗ID */
	public long shop_id;

	/** 店舗コード */
	public String shop_code;

	/** 店舗名 */
	public String shop_name;

	/** 会員番号 */
	public String kaiin_no;

	/** ランクID */
	public String rank_id;

	/** キャンペーンNO */
	public String cmpn_no;

	/**登録日時*/
	public long datetime;

	/**ポイント数*/
	public int add_point;

	/**基準日数*/
	public int point_limit_date;

	/**ハッシュ値*/
	public String hash;

	/**認証用トークン*/
	public String token;

	/**任意文字列*/
	public String val;
}
