/*
 * Loads per-shop product unit prices into the local m_shop_product_unit_price table. It also
 * reports when the local copy is empty even though a master update has run before. getParams adds
 * the shop code, then reads the newest recorded master update time. When such a time exists, it
 * counts the local unit-price rows and sets flg if there are none, which isNotFoundData later
 * returns. getParams therefore has to run before isNotFoundData for the flag to reflect the
 * current state. Column names here are in snake case, unlike the other updaters.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.ShopProductUnitPriceJsonModel;
import jp.co.nordalio.pos.common.model.ShopProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.dao.ShopProductUnitPriceDao;
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * マスタ更新ロジック
 */
public class ShopProductUnitPriceUpdateLogic extends MasterUpdateLogic<ShopProductUnitPriceJsonModel, ShopProductUnitPriceListJsonModel> {

    /**
     * This becomes true only after getParams has found a prior update time and an empty local
     * table, and nothing in this class sets it back to false.
     */
    private boolean flg = false;

    public ShopProductUnitPriceUpdateLogic(PosActivity activity) {
        super(activity, ShopProductUnitPriceListJsonModel.class);
        tableName = "m_shop_product_unit_price";
    }

    /**
     * パラメータを取得する処理
     *
     * @return パラメータ情報
     */
    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);

        Long lastUpdateTime = getLastUpdateTime();
        // A zero time means no update has been recorded or the lookup failed. In that case the
        // empty-table check is skipped and flg keeps its current value.
        if (lastUpdateTime != 0) {
            try {
                ShopProductUnitPriceDao shopProductUnitPriceDao = new ShopProductUnitPriceDao(activity);
                long count = shopProductUnitPriceDao.getCount();
                if (count == 0) {
                    flg = true;
                }
            } catch (SQLException e) {

            }
        }
        return params;
    }

    /**
     * SQLStatementの設定処理
     *
     * @param statement SQLStatement
     * @param i         index
     * @param dto       DTO
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement statement, int i, ShopProductUnitPriceJsonModel dto) throws Exception {
        setVal(statement, i++, dto.id);
        setVal(statement, i++, dto.unitPrice);
        setVal(statement, i++, dto.registerDatetime.getTime());
        setVal(statement, i++, dto.registerUser);
        setVal(statement, i++, dto.updateDatetime.getTime());
        setVal(statement, i++, dto.updateUser);
        setVal(statement, i++, dto.versionNo);
        setVal(statement, i++, dto.delFlg);
    }

    /**
     * カラムの設定処理
     */
    @Override
    public void setCols() {
        cols.add("id");
        cols.add("unit_price");
        cols.add("register_datetime");
        cols.add("register_user");
        cols.add("update_datetime");
        cols.add("update_user");
        cols.add("version_no");
        cols.add("del_flg");
    }

    /**
     * モデルの種類の判定処理
     *
     * @param clazz モデル
     * @return 判定結果
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(ShopProductUnitPriceListJsonModel.class);
    }

    @Override
    public boolean isNotFoundData() {
        return flg;
    }

    private long getLastUpdateTime() {
        long lastUpdateTime = 0;
        try {
            DatabaseHelper helper = new DatabaseHelper(activity);
            Dao<TMasterUpdateTime, Integer> updateDao = helper.getDao(TMasterUpdateTime.class);
            // Sorting by updateDatetime in descending order and taking the first row yields the
            // most recent update. Any exception from the lookup makes the method return zero.
            TMasterUpdateTime time = updateDao.queryBuilder().orderBy("updateDatetime", false).queryForFirst();
            if (time != null) {
                lastUpdateTime = time.getUpdateDatetime();
            }
        } catch (Exception e) {
            lastUpdateTime = 0;
        }
        return lastUpdateTime;
    }
}
