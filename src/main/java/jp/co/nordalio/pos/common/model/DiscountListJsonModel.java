package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to DiscountJsonModel elements; it adds no members.
 */
public class DiscountListJsonModel extends JsonListModel<DiscountJsonModel> {
}
