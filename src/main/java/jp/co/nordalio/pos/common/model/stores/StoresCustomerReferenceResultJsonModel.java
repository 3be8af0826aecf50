package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 会員照会APIの応答(JSON)に対する型
 */
public class StoresCustomerReferenceResultJsonModel extends StoresResultJsonModel {

    /**
     * 会員証ID
     */
    public String shop_card_id;

    /**
     * ポイントカードのランク名
     */
    public String rank_name;

    /**
     * 総付与ポイント数
     */
    public String total_points;

    /**
     * 有効ポイント数
     */
    public String valid_points;

    /**
     * ポイント有効期限
     */
    public String expires_at;

    /**
     * 会員の誕生日
     */
    public String user_birthday;

    /**
     * ブランド/アプリに紐づく会員ID
     */
    public String user_identifier;
}
