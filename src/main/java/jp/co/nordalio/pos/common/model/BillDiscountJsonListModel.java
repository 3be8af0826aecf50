package jp.co.nordalio.pos.common.model;

/**
 * BillDiscount Json List Model
 *
 * 請求書割引情報Jsonリスト
 */
public class BillDiscountJsonListModel extends JsonListModel<BillingDiscountModel> {

}
