package jp.co.nordalio.pos.common.model;

/**
 * 売上集計区分モデルクラス
 */
public class SalesDivisionJsonModel extends JsonModel {
    // 区分ID
    public Long divisionId;
    // 区分タイトル
    public String divisionName;
    // 区分ごとの売上件数
    public Long divisionSalesCount;
    // 区分ごとの値引き件数
    public Long divisionDiscountCount;
    // 区分ごとの税対象金額
    public Long divisionTaxOutAmount;
    // 区分ごとの値引き対象金額
    public Long divisionDiscountAmount;
}
