/*
 * Maps one row of m_point_na_product through ORMLite, pairing a point application id with a
 * product id and carrying a delete flag, the list the class comment calls products excluded from
 * point granting.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ポイント付与対象外商品マスタ
 */
@DatabaseTable(tableName = MPointNaProduct.TABLE_NAME)
public class MPointNaProduct {

    public static final String TABLE_NAME = "m_point_na_product";

    /** id */
    @DatabaseField(id = true)
    protected Long Id;
    /** ポイント適用ID */
    @DatabaseField
    protected Long pointApplicationId;
    /** 商品ID */
    @DatabaseField
    protected Long productId;
    /** 削除フラグ */
    @DatabaseField
    protected Integer delFlg;

    public Long getId() {
        return this.Id;
    }

    public void setId(Long Id) {
        this.Id = Id;
    }

    /**
     * These ids are plain Long columns with no foreign = true, so ORMLite neither checks them
     * against another table nor loads related objects.
     */
    public Long getPointApplicationId() {
        return this.pointApplicationId;
    }

    public void setPointApplicationId(Long pointApplicationId) {
        this.pointApplicationId = pointApplicationId;
    }

    public Long getProductId() {
        return this.productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public Integer getDelFlg() {
        return this.delFlg;
    }

    public void setDelFlg(Integer delFlg) {
        this.delFlg = delFlg;
    }

}
