/*
 * Binds JsonListModel's element type to ShopPriceJsonModel with no added members.
 */
package jp.co.nordalio.pos.common.model;

public class ShopPriceListJsonModel extends JsonListModel<ShopPriceJsonModel>  {

}
