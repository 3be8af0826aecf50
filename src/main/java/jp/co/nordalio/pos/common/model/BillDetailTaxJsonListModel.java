package jp.co.nordalio.pos.common.model;

/**
 * BillDetailTaxJsonModel
 *
 * 請求書内税外税情報レコードモデルのリストモデル
 */
public class BillDetailTaxJsonListModel extends JsonListModel<BillingDetailTaxModel> {
}
