package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PaymentJsonModel elements; it adds no members.
 */
public class PaymentListJsonModel extends JsonListModel<PaymentJsonModel> {
}
