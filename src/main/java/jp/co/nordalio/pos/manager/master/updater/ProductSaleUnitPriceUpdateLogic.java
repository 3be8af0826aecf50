/*
 * Downloads the per-product sale price master into m_product_sale_unit_price through the
 * MasterUpdateLogic hooks. The request carries the shop code. Each response model is bound as nine
 * values: JAN code, five sale prices, two datetimes and the delete flag, in the same order that
 * setCols lists the columns. Changing a column means editing setCols and setStatment together.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ProductSaleUnitPriceJsonModel;
import jp.co.nordalio.pos.common.model.ProductSaleUnitPriceListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 商品別売価マスタダウンロード用Logic
 */
public class ProductSaleUnitPriceUpdateLogic extends MasterUpdateLogic<ProductSaleUnitPriceJsonModel, ProductSaleUnitPriceListJsonModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public ProductSaleUnitPriceUpdateLogic(PosActivity activity) {
        super(activity, ProductSaleUnitPriceListJsonModel.class);
        tableName = "m_product_sale_unit_price";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        // The shop code is read from stored preferences on every call, and put replaces any
        // earlier shopCode entry, so repeated calls leave a single key in the shared params map.
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);
        return params;
    }

    /**
     * 商品別売価マスタデータのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, ProductSaleUnitPriceJsonModel model) throws Exception {
        setVal(stmt, n++, model.janCode);
        setVal(stmt, n++, model.saleUnitPrice1);
        setVal(stmt, n++, model.saleUnitPrice2);
        setVal(stmt, n++, model.saleUnitPrice3);
        setVal(stmt, n++, model.saleUnitPrice4);
        setVal(stmt, n++, model.saleUnitPrice5);
        // getTime turns both datetimes into epoch milliseconds, and a null date here throws
        // NullPointerException before the row is bound.
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.delFlg);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        cols.add("janCode");
        cols.add("saleUnitPrice1");
        cols.add("saleUnitPrice2");
        cols.add("saleUnitPrice3");
        cols.add("saleUnitPrice4");
        cols.add("saleUnitPrice5");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // Matches ProductSaleUnitPriceListJsonModel itself or any supertype of it passed as clazz.
        return clazz.isAssignableFrom(ProductSaleUnitPriceListJsonModel.class);
    }
}
