package jp.co.nordalio.pos.common.model;

/**
 * Common Json List Model
 *
 * 共通用商品単価Jsonリスト
 */
public class CommonProductUnitPriceListJsonModel extends JsonListModel<ProductUnitPriceJsonModel>{

}
