/*
 * Maps one m_prod_cat_ref row for ORMLite, linking a categoryId to a productId under its own refId
 * key. Through MasterUpdateResultModel the refId is the code and the product id is the name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 商品カテゴリー関連マスタ
 *
 * Links a product to a category. ProdCatRefUpdateLogic empties the table before each download.
 */
@DatabaseTable(tableName = MProdCatRef.TABLE_NAME)
public class MProdCatRef implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_prod_cat_ref";

    /**
     * refId, not the category and product pair, is the key, so the same pair may appear in more
     * than one row.
     */
    @DatabaseField(id = true)
    protected Long refId;

    @DatabaseField
    protected Long categoryId;

    @DatabaseField
    protected Long productId;

    /** 表示順 */
    @DatabaseField
    protected int priority;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public Long getProductId() {
        return productId;
    }

    @Override
    public Long getRegisterDatetime() {
        return registerDatetime;
    }

    @Override
    public Long getUpdateDatetime() {
        return updateDatetime;
    }

    @Override
    public String getCode() {
        return String.valueOf(this.refId);
    }

    @Override
    public String getName() {
        // The name is the product id as text, so productId 55 gives "55" and a null productId
        // gives "null".
        return String.valueOf(this.getProductId());
    }
}
