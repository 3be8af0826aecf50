package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to DivisionJsonModel elements; it adds no members.
 */
public class DivisionListJsonModel extends JsonListModel<DivisionJsonModel> {
}
