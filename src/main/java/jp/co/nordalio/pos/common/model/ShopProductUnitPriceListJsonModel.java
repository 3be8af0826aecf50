/*
 * Binds JsonListModel's element type to ShopProductUnitPriceJsonModel with no added members.
 */
package jp.co.nordalio.pos.common.model;

public class ShopProductUnitPriceListJsonModel extends JsonListModel<ShopProductUnitPriceJsonModel>  {

}
