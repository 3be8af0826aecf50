package jp.co.nordalio.pos.common.model;

/**
 * Common Json List Model
 *
 * 共通用商品Jsonリスト
 */
public class CommonProductListJsonModel extends JsonListModel<ProductJsonModel>{

}
