/*
 * Plain holder for one breadcrumb step in the product-category search, keeping a category's id and
 * name plus its parent's id, all as strings.
 */
package jp.co.nordalio.pos.model;

/**
 * 商品カテゴリ検索の履歴(パンくず)モデル
 */
public class CategoryHistoryModel {

    /** カテゴリID */
    private String categoryId;

    /** カテゴリ名 */
    private String categoryName;

    /** 親カテゴリID */
    private String parentCategoryId;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public void setParentCategoryId(String parentCategoryId) {
        this.parentCategoryId = parentCategoryId;
    }
}
