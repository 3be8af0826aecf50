/*
 * Maps one m_product_category row for ORMLite; each row names its parent through parentCategoryId.
 * MasterUpdateResultModel sees categoryCode as code and categoryName as name, so the code is text
 * and need not match the numeric key.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 商品カテゴリーマスタ
 */
@DatabaseTable(tableName = MProductCategory.TABLE_NAME)
public class MProductCategory implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_product_category";

    @DatabaseField(id = true)
    protected Long categoryId;

    @DatabaseField
    protected String categoryCode;

    @DatabaseField
    protected String categoryName;

    /**
     * A Long, so it can be null; this class does not check that it refers to an existing category.
     */
    @DatabaseField
    protected Long parentCategoryId;

    /**
     * 0 when the category has no children.
     */
    @DatabaseField
    protected int parentCategoryFlg;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public Long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public Long getParentCategoryId() {
        return parentCategoryId;
    }

    public int getParentCategoryFlg() {
        return parentCategoryFlg;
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
        // Returns the stored text column, not categoryId, so it may be null when the row has no
        // code.
        return this.categoryCode;
    }

    @Override
    public String getName() {
        return this.getCategoryName();
    }
}
