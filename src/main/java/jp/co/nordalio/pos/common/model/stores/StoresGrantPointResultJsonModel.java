package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES ポイント付与APIの応答(JSON)に対する型
 */
public class StoresGrantPointResultJsonModel extends StoresResultJsonModel {

    /**
     * 会員証ID
     */
    public String shop_card_id;

    /**
     * 加算ポイント数
     */
    public String points_added;

    /**
     * 更新後の有効ポイント残高
     */
    public String points_after_transaction;

    /**
     * チェックインID
     */
    public String checkin_id;

    /**
     * 支払い金額
     */
    public String purchase_price;

    /**
     * トランザクション識別ID
     */
    public String transaction_id;

    /**
     * 会計トランザクションID
     */
    public String purchase_id;

    /**
     * 購入日時
     */
    public String purchased_at;

    /**
     * ブランド/アプリに紐づく会員ID
     */
    public String user_identifier;

    /**
     * 店舗固有ID
     */
    public String shop_branch_id;
}
