package jp.co.nordalio.pos.common.model;

/**
 * BillDiscountJsonModel
 *
 * 請求書明細割引情報リスト
 */
public class BillDiscountDetailJsonListModel extends JsonListModel<BillingDiscountModel> {
}
