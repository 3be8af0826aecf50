package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PaymentTypeJsonModel elements; it adds no members.
 */
public class PaymentTypeListJsonModel extends JsonListModel<PaymentTypeJsonModel> {
}
