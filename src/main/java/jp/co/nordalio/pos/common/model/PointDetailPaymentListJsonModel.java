package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PointDetailPaymentJsonModel elements; it adds no members.
 */
public class PointDetailPaymentListJsonModel extends JsonListModel<PointDetailPaymentJsonModel> {
}
