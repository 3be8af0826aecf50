/*
 * Loads per-shop, per-product selling prices into the local m_shop_product_price table. getParams
 * sends the shop code from preferences together with the stored service start date. setStatment
 * binds the returned rows column by column in the order setCols lists them. Each row carries a
 * start date and an end date alongside the selling price.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.dto.ShopProductPriceJsonModel;
import jp.co.nordalio.pos.common.dto.ShopProductPriceListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 店舗商品別売価マスター更新ロジック
 */
public class ShopProductPriceUpdateLogic
        extends MasterUpdateLogic<ShopProductPriceJsonModel, ShopProductPriceListJsonModel> {

    public ShopProductPriceUpdateLogic(PosActivity activity) {
        super(activity, ShopProductPriceListJsonModel.class);
        tableName = "m_shop_product_price";

    }

    @Override
    public Map<String, ?> getParams() {
        // The shop code preference is sent under the parameter name shopId, not shopCode as in the
        // other shop updaters.
        String shopId = PrefKey.SHOP_CODE.getString(activity);

        params.put("shopId", shopId);

        // サービス開始日を元に設定
        String date = PrefKey.START_SERVICE_DATE.getString(activity);

        params.put("date", date);
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int i,
                               ShopProductPriceJsonModel dto) throws Exception {
        setVal(statement, i++, dto.id);
        setVal(statement, i++, dto.productId);
        setVal(statement, i++, dto.shopTermId);
        setVal(statement, i++, dto.sellingPrice);
        setVal(statement, i++, dto.shopId);
        setVal(statement, i++, dto.startDate.getTime());
        // Both the start and end dates are bound as getTime() numbers and neither is checked for
        // null, so a row with a null end date throws NullPointerException here.
        setVal(statement, i++, dto.endDate.getTime());
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("id");
        cols.add("productId");
        cols.add("shopTermId");
        cols.add("sellingPrice");
        cols.add("shopId");
        cols.add("startDate");
        cols.add("endDate");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(ShopProductPriceListJsonModel.class);
    }
}
