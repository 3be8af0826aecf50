/*
 * Per-division point setting linked through pointApplicationId; all fields are boxed and may be
 * null.
 */
package jp.co.nordalio.pos.common.model;

public class PointDetailDivisionJsonModel {
    public Long id;
    public Long pointApplicationId;
    /**
     * 区分
     */
    public Long divisionId;
    /**
     * 適用フラグ
     */
    public Integer applyFlg;
    /**
     * 削除フラグ
     */
    public Integer delFlg;
}
