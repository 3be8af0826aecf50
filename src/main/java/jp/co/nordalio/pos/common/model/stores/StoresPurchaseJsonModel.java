package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES ポイント付与API用の購入商品データ型(JSON)
 */
public class StoresPurchaseJsonModel {

    /**
     * 商品識別ID
     */
    public String identifier;

    /**
     * 商品名
     */
    public String name;

    /**
     * 金額
     */
    public String price;

    /**
     * 個数
     */
    public String quantity;

    /**
     * カテゴリ名
     */
    public String category_name;

    /**
     * 在庫管理ID
     */
    public String sku1;

    /**
     * 在庫管理ID
     */
    public String sku2;

    /**
     * 在庫管理ID
     */
    public String sku3;

    /**
     * 在庫管理ID
     */
    public String sku4;

    /**
     * 在庫管理ID
     */
    public String sku5;

}
