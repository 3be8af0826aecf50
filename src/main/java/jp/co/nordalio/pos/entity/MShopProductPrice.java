/*
 * Maps one m_shop_product_price row for ORMLite, giving a product a sellingPrice for a shop over a
 * startDate to endDate range. MasterUpdateResultModel sees the key as code and the product id as
 * name.
 */
package jp.co.nordalio.pos.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import jp.co.nordalio.pos.model.MasterUpdateResultModel;

/**
 * 店舗別セール品価格マスタ
 *
 * startDate and endDate are epoch milliseconds.
 */
@DatabaseTable(tableName = MShopProductPrice.TABLE_NAME)
public class MShopProductPrice implements MasterUpdateResultModel {

    public static final String TABLE_NAME = "m_shop_product_price";

    @DatabaseField(id = true)
    protected Long id;

    @DatabaseField
    protected Long productId;

    @DatabaseField
    protected Long shopTermId;

    /** 売価 */
    @DatabaseField
    protected int sellingPrice;

    @DatabaseField
    protected Long shopId;

    @DatabaseField
    protected Long startDate;

    @DatabaseField
    protected Long endDate;

    @DatabaseField
    protected Long registerDatetime;

    @DatabaseField
    protected Long updateDatetime;

    @DatabaseField
    protected Integer delFlg;

    public Long getId() {
        return id;
    }

    public Long getProductId() {
        return productId;
    }

    /**
     * sellingPrice is a primitive int, so a new instance reports 0 until it is set, never null.
     */
    public int getSellingPrice() {
        return sellingPrice;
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
        return String.valueOf(this.getId());
    }

    @Override
    public String getName() {
        // productId 55 gives the name "55"; a null productId gives "null", and getCode turns the
        // id the same way.
        return String.valueOf(this.getProductId());
    }
}
