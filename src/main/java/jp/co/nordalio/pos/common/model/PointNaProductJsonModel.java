/*
 * Links a product to a point application record, with a delete flag; all fields are boxed.
 */
package jp.co.nordalio.pos.common.model;

public class PointNaProductJsonModel {
    public Long id;
    public Long pointApplicationId;
    public Long productId;
    public Integer delFlg;
}
