/*
 * Downloads the product category master into m_product_category through the MasterUpdateLogic
 * hooks. The constructor names the response list class and the target table, setCols lists eight
 * columns, and setStatment binds one model's eight values in that same order. No request
 * parameters are added, so getParams returns the inherited map unchanged.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ProductCategoryJsonModel;
import jp.co.nordalio.pos.common.model.ProductCategoryListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

/**
 * 商品カテゴリマスターダウンロード用Logic
 */
public class ProductCategoryUpdateLogic extends MasterUpdateLogic<ProductCategoryJsonModel, ProductCategoryListJsonModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public ProductCategoryUpdateLogic(PosActivity activity) {
        super(activity, ProductCategoryListJsonModel.class);
        tableName = "m_product_category";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        return params;
    }

    /**
     * カテゴリ_マスターデータのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, ProductCategoryJsonModel model) throws Exception {
        // Values bind from index n upward, one per column in setCols order, so the eight fields
        // land at n through n+7. Both datetimes are stored as epoch milliseconds through getTime,
        // so they must be non-null or a NullPointerException is thrown before the row is bound.
        setVal(stmt, n++, model.categoryId);
        setVal(stmt, n++, model.categoryCode);
        setVal(stmt, n++, model.categoryName);
        setVal(stmt, n++, model.parentCategoryId);
        setVal(stmt, n++, model.parentCategoryFlg);
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.delFlg);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        // Names pair by position with the binds in setStatment, so adding or reordering a column
        // means editing both methods in step.
        cols.add("categoryId");
        cols.add("categoryCode");
        cols.add("categoryName");
        cols.add("parentCategoryId");
        cols.add("parentCategoryFlg");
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
        // True when clazz is ProductCategoryListJsonModel itself or any supertype of it.
        return clazz.isAssignableFrom(ProductCategoryListJsonModel.class);
    }
}
