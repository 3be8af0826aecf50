package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES ポイント利用APIの応答(JSON)に対する型
 */
public class StoresUsePointResultJsonModel extends StoresResultJsonModel {

    /**
     * 会員証ID
     */
    public String shop_card_id;

    /**
     * ポイント減算コメント
     */
    public String description;

    /**
     * 利用ポイント数
     */
    public String points_to_subtract;

    /**
     * チェックインID
     */
    public String checkin_id;

    /**
     * 更新後の有効ポイント残高
     */
    public String points_after_transaction;

    /**
     * ポイント減算履歴ID
     */
    public String transaction_id;

    /**
     * 会計トランザクションID
     */
    public String purchase_id;

    /**
     * ブランド/アプリに紐づく会員ID
     */
    public String user_identifier;

    /**
     * 店舗固有ID
     */
    public String shop_branch_id;

    /**
     * 利用日時
     */
    public String used_at;
}
