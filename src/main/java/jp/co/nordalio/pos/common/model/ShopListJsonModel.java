/*
 * Binds JsonListModel's element type to ShopJsonModel with no added members.
 */
package jp.co.nordalio.pos.common.model;

public class ShopListJsonModel extends JsonListModel<ShopJsonModel>  {

}
