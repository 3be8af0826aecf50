package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 送信データの基底クラス
 */
public abstract class StoresJsonModel {

    /**
     * トークン文字列
     */
    public String token;

    /**
     * NFCタグより取得した値
     */
    public String val;

    /**
     * NFCタグより取得したhashコード
     */
    public String hash;

    /**
     * 会員証ID
     */
    public String shop_card_id;

}
