package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to ProductSaleUnitPriceJsonModel elements; it adds no
 * members.
 */
public class ProductSaleUnitPriceListJsonModel extends JsonListModel<ProductSaleUnitPriceJsonModel> {
}
