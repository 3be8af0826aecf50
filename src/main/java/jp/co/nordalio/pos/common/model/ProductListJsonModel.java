package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ProductJsonModel elements; it adds no members.
 */
public class ProductListJsonModel extends JsonListModel<ProductJsonModel> {
}
