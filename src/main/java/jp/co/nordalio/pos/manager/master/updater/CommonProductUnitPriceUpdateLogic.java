/*
 * Fetches the shop's unit prices into m_product_unit_price and notes when the local price table is
 * empty even though a master update was recorded earlier. getParams adds the shop code and, if
 * getLastUpdateTime finds a recorded update, counts local rows through ProductUnitPriceDao; a
 * count of zero sets flg, which isNotFoundData reports. So getParams must run before
 * isNotFoundData for the flag to mean anything. Unlike the other updaters here, the columns use
 * snake_case names.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.CommonProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.common.model.ProductUnitPriceJsonModel;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 単価(商品ID)マスターテーブルを更新するクラスです
 */
public class CommonProductUnitPriceUpdateLogic extends MasterUpdateLogic<ProductUnitPriceJsonModel, CommonProductUnitPriceListJsonModel>{

    // 更新履歴があるのに単価テーブルが空の場合 true
    private boolean flg = false;

    /**
     * コンストラクタ
     *
     * @param activity リクエスト元の画面
     */
    public CommonProductUnitPriceUpdateLogic(PosActivity activity) {
        super(activity, CommonProductUnitPriceListJsonModel.class);
        tableName = "m_product_unit_price";
    }

    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);
        long lastUpdateTime = this.getLastUpdateTime();
        // A result of 0 means no update row was found or the lookup failed, and then the emptiness
        // check is skipped and flg keeps its value.
        if(lastUpdateTime != 0) {
            try {
                // A SQLException while counting is caught and dropped, leaving flg unchanged.
                ProductUnitPriceDao dao = new ProductUnitPriceDao(this.activity);
                long count = dao.getCount();
                if (count == 0) {
                    flg = true;
                }
            } catch (SQLException e) {
            }
        }
        return params;
    }

    /**
     * Sorts TMasterUpdateTime by updateDatetime descending and takes the first row, giving the
     * latest recorded update; an empty table or any exception yields 0.
     */
    private long getLastUpdateTime() {
        long updateTime = 0;
        try {
            DatabaseHelper helper = new DatabaseHelper(activity);
            Dao<TMasterUpdateTime, Integer> dao = helper.getDao(TMasterUpdateTime.class);

            QueryBuilder<TMasterUpdateTime, Integer> builder = dao.queryBuilder();
            builder.orderBy("updateDatetime", false);
            TMasterUpdateTime entity = builder.queryForFirst();
            if(entity != null){
                updateTime = entity.getUpdateDatetime();
            }
        } catch (Exception e){
        }
        return updateTime;
    }

    @Override
    public void setStatment(SQLiteStatement statement, int index, ProductUnitPriceJsonModel model) throws Exception {

        // Eight values are bound from the caller's index upward in setCols order; both timestamps
        // go through getTime and must not be null.
        setVal(statement, index++, model.productId);
        setVal(statement, index++, model.unitPrice);
        setVal(statement, index++, model.registerDatetime.getTime());
        setVal(statement, index++, model.registerUser);
        setVal(statement, index++, model.updateDatetime.getTime());
        setVal(statement, index++, model.updateUser);
        setVal(statement, index++, model.versionNo);
        setVal(statement, index++, model.delFlg);

    }

    @Override
    public void setCols() {
        cols.add("product_id");
        cols.add("unit_price");
        cols.add("register_datetime");
        cols.add("register_user");
        cols.add("update_datetime");
        cols.add("update_user");
        cols.add("version_no");
        cols.add("del_flg");
    }

    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(CommonProductUnitPriceListJsonModel.class);
    }

    @Override
    public boolean isNotFoundData() {
        // Reports the flag that getParams set; false until getParams has run.
        return flg;
    }
}
