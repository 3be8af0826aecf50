package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to CustomerJsonModel elements; it adds no members.
 */
public class CustomerListJsonModel extends JsonListModel<CustomerJsonModel> {
}
