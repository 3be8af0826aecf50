package jp.co.nordalio.pos.common.model;

/**
 * Bill ListJsonModel
 *
 * 請求書Jsonリスト
 */
public class BillJsonListModel extends JsonListModel<BillingModel>{

}
