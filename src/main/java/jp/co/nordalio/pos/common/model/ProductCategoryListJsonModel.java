package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ProductCategoryJsonModel elements; it adds no members.
 */
public class ProductCategoryListJsonModel extends JsonListModel<ProductCategoryJsonModel> {
}
