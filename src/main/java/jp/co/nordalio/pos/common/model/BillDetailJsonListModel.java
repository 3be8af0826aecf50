package jp.co.nordalio.pos.common.model;

/**
 * BillDetailJsonModel
 *
 * 請求書明細レコードモデルリスト
 */
public class BillDetailJsonListModel extends JsonListModel<BillingDetailModel> {
}
