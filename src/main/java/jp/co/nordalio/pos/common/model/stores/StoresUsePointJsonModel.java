package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES ポイント利用APIに渡す型
 */
public class StoresUsePointJsonModel extends StoresJsonModel {

    /**
     * 利用ポイント数
     */
    public String points_to_subtract;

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
