package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ProdCatRefJsonModel elements; it adds no members.
 */
public class ProdCatRefListJsonModel extends JsonListModel<ProdCatRefJsonModel> {
}
