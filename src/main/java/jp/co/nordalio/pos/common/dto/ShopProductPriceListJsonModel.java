package jp.co.nordalio.pos.common.dto;

import jp.co.nordalio.pos.common.model.JsonListModel;

/**
 * ShopProductPrice ListJsonModel
 *
 * ShopProductPrice Listモデル
 */
public class ShopProductPriceListJsonModel extends JsonListModel<ShopProductPriceJsonModel> {

}
