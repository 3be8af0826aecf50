package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 決済キャンセルAPIの応答(JSON)に対する型
 */
public class StoresCancelResultJsonModel extends StoresResultJsonModel {

    /**
     * 取引ID
     */
    public String transaction_id;

    /**
     * 購入ID
     */
    public String purchase_id;

    /**
     * 更新後の有効ポイント残高
     */
    public String points_after_transaction;
}
