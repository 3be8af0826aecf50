/*
 * List wrapper binding JsonListModel to CustomerDisplayJsonModel elements; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class CustomerDisplayListJsonModel extends JsonListModel<CustomerDisplayJsonModel> {
}
