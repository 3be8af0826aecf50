/*
 * Loads the per-shop price master into the local m_shop_price table. getParams reads the shop code
 * from preferences and adds it under the key shopCode, so the request is scoped to this terminal's
 * shop. setCols and setStatment then name and fill eleven columns in matching order, covering the
 * price number and five courtesy discounts.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ShopPriceJsonModel;
import jp.co.nordalio.pos.common.model.ShopPriceListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

public class ShopPriceUpdateLogic extends MasterUpdateLogic<ShopPriceJsonModel, ShopPriceListJsonModel> {

    public ShopPriceUpdateLogic(PosActivity activity) {
        super(activity, ShopPriceListJsonModel.class);
        tableName = "m_shop_price";
    }

    @Override
    public Map<String, ?> getParams() {
        // The inherited params map is reused, so each call replaces the previous shopCode entry
        // rather than adding a second one.
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);
        return params;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int i, ShopPriceJsonModel dto) throws Exception {
        // Each setVal call binds at the current index and then increments it, so the first field
        // lands on the index the caller passed in.
        setVal(statement, i++, dto.shopCode);
        setVal(statement, i++, dto.divisionId);
        setVal(statement, i++, dto.saleUnitPriceNo);
        setVal(statement, i++, dto.courtesyDiscount1);
        setVal(statement, i++, dto.courtesyDiscount2);
        setVal(statement, i++, dto.courtesyDiscount3);
        setVal(statement, i++, dto.courtesyDiscount4);
        setVal(statement, i++, dto.courtesyDiscount5);
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.delFlg);
    }

    @Override
    public void setCols() {
        cols.add("shopCode");
        cols.add("divisionId");
        cols.add("saleUnitPriceNo");
        cols.add("courtesyDiscount1");
        cols.add("courtesyDiscount2");
        cols.add("courtesyDiscount3");
        cols.add("courtesyDiscount4");
        cols.add("courtesyDiscount5");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(ShopPriceListJsonModel.class);
    }
}
