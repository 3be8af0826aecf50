package jp.co.nordalio.pos.common.model.stores;

import java.util.ArrayList;
import java.util.List;

/**
 * STORES ポイント付与APIに渡す型
 */
public class StoresGrantPointJsonModel extends StoresJsonModel {

    /**
     * 会計トランザクションID
     */
    public String purchase_id;

    /**
     * ブランド/アプリに紐づく会員ID
     */
    public String user_identifier;

    /**
     * 支払い金額
     */
    public String purchase_price;

    /**
     * 店舗固有ID
     */
    public String shop_branch_id;

    /**
     * 購入日時
     */
    public String purchased_at;

    /**
     * 購入品目
     */
    public List<StoresPurchaseJsonModel> items = new ArrayList<>();

}
