/*
 * Downloads the per-product unit price master into m_product_unit_price, and also reports when the
 * local table is empty even though a master update time has been recorded. getParams adds the shop
 * code and reads the newest recorded update time. Only when such a time exists does it count the
 * unit price rows, setting flg on a zero count, and isNotFoundData later returns that flag. So
 * isNotFoundData is meaningful only after getParams has run. Column names here are snake_case,
 * unlike the other updaters in this package.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.ProductUnitPriceJsonModel;
import jp.co.nordalio.pos.common.model.ProductUnitPriceListJsonModel;
import jp.co.nordalio.pos.dao.ProductUnitPriceDao;
import jp.co.nordalio.pos.entity.TMasterUpdateTime;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 商品別単価マスターダウンロード用Logic
 */
public class ProductUnitPriceUpdateLogic extends MasterUpdateLogic<ProductUnitPriceJsonModel, ProductUnitPriceListJsonModel> {
    /** マスタ更新済みなのにデータが存在しないことを示すフラグ **/
    private boolean flg = false;

    /**
     * コンストラクタ
     * @param activity
     */
    public ProductUnitPriceUpdateLogic(PosActivity activity) {
        super(activity, ProductUnitPriceListJsonModel.class);
        tableName = "m_product_unit_price";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        params.put("shopCode", shopCode);

        // Zero means no update time was found or reading it failed; in that case the row count is
        // skipped and flg keeps its current value.
        long updateDatetime = getLastUpdateTime();

        if (updateDatetime != 0) {
            try {
                ProductUnitPriceDao productUnitPriceDao = new ProductUnitPriceDao(activity);

                long no = productUnitPriceDao.getCount();

                // For example, a recorded time with 0 rows sets flg to true, while a count of 3,
                // or a SQLException thrown by the count, leaves it unchanged.
                if (no == 0) {
                    flg = true;
                }
            } catch (SQLException e) {
            }
        }

        return params;
    }

    /**
     * マスターデータ更新のうち最新の日時のみ取得
     * @return
     */
    private long getLastUpdateTime() {
        long updateDatetime = 0l;

        try {
            // マスタ更新日時 DAO オブジェクト
            Dao<TMasterUpdateTime, Integer> tMasterUpdateTimeDao = new DatabaseHelper(activity).getDao(TMasterUpdateTime.class);

            // Sorts every update-time row by updateDatetime, newest first, and takes the first row
            // whatever master it belongs to. An empty table gives null, so the method returns 0.
            TMasterUpdateTime tMasterUpdateTime = tMasterUpdateTimeDao.queryBuilder()
                    .orderBy("updateDatetime", false)
                    .queryForFirst();

            if (tMasterUpdateTime != null) {
                updateDatetime = tMasterUpdateTime.getUpdateDatetime();
            }
        } catch (Exception e) {
        }

        return updateDatetime;
    }

    /**
     * 商品別単価マスターデータのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, ProductUnitPriceJsonModel model) throws Exception {
        setVal(stmt, n++, model.productId);
        setVal(stmt, n++, model.unitPrice);
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.registerUser);
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.updateUser);
        setVal(stmt, n++, model.versionNo);
        setVal(stmt, n++, model.delFlg);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        // Names pair by position with the eight binds in setStatment, so both lists must change
        // together.
        cols.add("product_id");
        cols.add("unit_price");
        cols.add("register_datetime");
        cols.add("register_user");
        cols.add("update_datetime");
        cols.add("update_user");
        cols.add("version_no");
        cols.add("del_flg");
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        return clazz.isAssignableFrom(ProductUnitPriceListJsonModel.class);
    }

    /**
     * Reports the flag set by getParams. It is only ever set to true, so once set it stays true
     * for the rest of this instance's life.
     */
    @Override
    public boolean isNotFoundData() {
        return flg;
    }
}
