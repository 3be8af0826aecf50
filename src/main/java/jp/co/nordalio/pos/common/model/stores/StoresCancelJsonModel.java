package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 決済キャンセルAPIに渡す型
 */
public class StoresCancelJsonModel extends StoresJsonModel {

    /**
     * 購入時に発行された取引ID
     */
    public String transaction_id;

    /**
     * 購入時に指定した購入ID
     */
    public String purchase_id;
}
