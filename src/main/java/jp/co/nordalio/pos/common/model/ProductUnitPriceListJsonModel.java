package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ProductUnitPriceJsonModel elements; it adds no members.
 */
public class ProductUnitPriceListJsonModel extends JsonListModel<ProductUnitPriceJsonModel> {
}
