package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ReducedTaxJsonModel elements; it adds no members.
 */
public class ReducedTaxListJsonModel extends JsonListModel<ReducedTaxJsonModel> {
}
