/*
 * Downloads the product master into m_product and then resolves live rows that share a JAN code.
 * After the shop-code request and the 22-column binding, isDeleteDuplicate returns true.
 * deleteUpdateDuplicateData then copies every live row of a duplicated JAN code into a scratch
 * table, m_product_dup, and removes from it the one row per code to keep. It flags the remaining
 * rows as deleted, writes them back over m_product, and drops the scratch table.
 */
package jp.co.nordalio.pos.manager.master.updater;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.ProductJsonModel;
import jp.co.nordalio.pos.common.model.ProductListJsonModel;
import jp.co.nordalio.pos.manager.master.MasterUpdateLogic;

import org.apache.commons.lang3.StringUtils;

/**
 * 商品マスターのダウンロード用Logic
 */
public class ProductUpdateLogic extends MasterUpdateLogic<ProductJsonModel, ProductListJsonModel> {

    /**
     * コンストラクタ
     * @param activity
     */
    public ProductUpdateLogic(PosActivity activity) {
        super(activity, ProductListJsonModel.class);
        tableName = "m_product";
    }

    /**
     * APIを呼び出す時のパラメータを返却します
     * @return
     */
    @Override
    public Map<String, ?> getParams() {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        // put replaces any earlier shopCode entry in the shared params map, so repeated calls keep
        // a single key.
        params.put("shopCode", shopCode);
        return params;
    }

    /**
     * 商品マスターのINSERT文用のステートメントを生成する
     * @param stmt
     * @param n
     * @param model
     * @throws Exception
     */
    @Override
    public void setStatment(SQLiteStatement stmt, int n, ProductJsonModel model) throws Exception {
        // Twenty-two values bind from n upward in the exact order of setCols. Only the two
        // datetimes are converted, to epoch milliseconds, and they must be non-null.
        setVal(stmt, n++, model.productId);
        setVal(stmt, n++, model.janCode);
        setVal(stmt, n++, model.instoreCode);
        setVal(stmt, n++, model.productName);
        setVal(stmt, n++, model.productNameKana);
        setVal(stmt, n++, model.sellingPrice);
        setVal(stmt, n++, model.taxType);
        setVal(stmt, n++, model.divisionId);
        setVal(stmt, n++, model.classification1);
        setVal(stmt, n++, model.classification2);
        setVal(stmt, n++, model.classification3);
        setVal(stmt, n++, model.ps);
        setVal(stmt, n++, model.discountType);
        setVal(stmt, n++, model.imgId);
        setVal(stmt, n++, model.reducedTaxId);
        setVal(stmt, n++, model.category);
        setVal(stmt, n++, model.color);
        setVal(stmt, n++, model.size);
        setVal(stmt, n++, model.exPointTargetType);
        setVal(stmt, n++, model.registerDatetime.getTime());
        setVal(stmt, n++, model.updateDatetime.getTime());
        setVal(stmt, n++, model.delFlg);
    }

    /**
     * 挿入対象のカラムをセットする（汎用的なSQLを生成するため。）
     */
    @Override
    public void setCols() {
        cols.add("productId");
        cols.add("janCode");
        cols.add("instoreCode");
        cols.add("productName");
        cols.add("productNameKana");
        cols.add("sellingPrice");
        cols.add("taxType");
        cols.add("divisionId");
        cols.add("classification1");
        cols.add("classification2");
        cols.add("classification3");
        cols.add("ps");
        cols.add("discountType");
        cols.add("imgId");
        cols.add("reducedTaxId");
        cols.add("category");
        cols.add("color");
        cols.add("size");
        cols.add("exPointTargetType");
        cols.add("registerDatetime");
        cols.add("updateDatetime");
        cols.add("delFlg");
    }

    /**
     * 重複データの削除を行うかどうか判定
     * @return 重複データの削除を行う場合、true
     */
    @Override
    public boolean isDeleteDuplicate() {
        // Fixed to true for the product master; the other updaters in this package do not override
        // this method.
        return true;
    }

    /**
     * 重複データを取得するSQLを生成する。
     * @return 重複データを取得するSQL
     */
    @Override
    public String checkDuplicateDataSql() {
        StringBuilder sb = new StringBuilder();

        // Returns one row per JAN code that has two or more live rows (delFlg = 0). The MIN
        // columns are carried along, but createTmpTableSql joins on janCode alone. The table name
        // is written literally here rather than taken from tableName.
        sb.append("SELECT MIN(productId) as productId, janCode, MIN(updateDatetime) as updateDatetime ");
        sb.append("FROM m_product ");
        sb.append("WHERE delFlg = 0 ");
        sb.append("GROUP BY janCode ");
        sb.append("HAVING COUNT(*) > 1 ");

        return sb.toString();
    }

    /**
     * 重複データを更新・削除する
     * @param db SQLite接続オブジェクト
     */
    @Override
    public void deleteUpdateDuplicateData(SQLiteDatabase db) {
        // テーブル更新用のテンポラリテーブルを作成
        db.execSQL(createTmpTableSql());

        // テンポラリテーブルのレコードから、削除対象外のレコードを除外
        db.execSQL(deleteTmpTableDuplicateDataSql());

        // テンポラリテーブルの削除対象カラムを更新
        db.execSQL("UPDATE " + tableName + "_dup SET delFlg = 1");

        // 削除対象を更新
        String insertOrReplaceSql = createInsertOrReplace(tableName + "_dup");

        // The steps must run in this order. Example: JAN code X with live ids 3 and 4, both at
        // time 50, puts both rows in _dup; the keep rule removes 4, the UPDATE flags 3, and the
        // write-back marks 3 deleted in m_product while 4 stays live. StringUtils.isEmpty skips
        // the write-back when the generated SQL is null or empty.
        if (!StringUtils.isEmpty(insertOrReplaceSql)) {
            db.execSQL(insertOrReplaceSql);
        }

        // テンポラリテーブルの削除
        db.execSQL("DROP TABLE " + tableName + "_dup");
    }

    /**
     * 更新対象のレコードテンポラリテーブルを作成
     *
     * @return SQL文
     */
    private String createTmpTableSql() {
        // The scratch table is built with a plain CREATE TABLE ... AS SELECT, so its columns
        // mirror m_product and it must not already exist when this runs.
        String sql = "CREATE TABLE " + tableName + "_dup AS ";
        String tbl = "FROM " + tableName + " p inner join ";
        String in  = "( " + checkDuplicateDataSql() + ") a ";

        sql += "SELECT p.* ";
        sql += tbl  + in;
        // Every live row of a duplicated janCode enters _dup.
        // Example: times 100, 100 and 200 put all three rows in.
        sql += "on p.janCode = a.janCode AND p.delFlg = 0 ";

        return sql;
    }

    /**
     * テンポラリテーブルに存在する重複データのうち、productIdが最大のレコードを削除するSQL
     * @return SQL文
     */
    private String deleteTmpTableDuplicateDataSql() {
        // The EXISTS subquery matches on productId alone, so each row chosen by
        // checkTmpTableDuplicateDataSql is removed from _dup and so escapes the later delFlg
        // update.
        String sql   = "DELETE FROM " + tableName + "_dup ";
        String inSQL = checkTmpTableDuplicateDataSql();
        String where = "WHERE " + tableName + "_dup.productId = b.productId ";

        sql += "WHERE EXISTS ( SELECT 1 FROM ( " + inSQL + ") b " + where + ");";

        return sql;
    }

    /**
     * テンポラリテーブルに存在する重複データを取得するSQL
     * @return SQL文
     */
    private String checkTmpTableDuplicateDataSql() {
        String from  = "FROM " + tableName + "_dup d ";
        // Grouping by janCode and updateDatetime, HAVING keeps only the newest time. MAX(productId)
        // picks the one row that stays live. Example: ids 5 and 7 at time 100 and id 9 at time 200
        // leave 5 and 7 flagged and 9 kept.
        String sql   = "SELECT MAX(productId) as productId " + from;
        // Every _dup row still has delFlg = 0 at this point, because the flagging UPDATE runs only
        // after this delete.
        String where = "WHERE delFlg = 0 ";
        String group = "GROUP BY janCode, updateDatetime ";
        String having = "HAVING updateDatetime = (SELECT MAX(c.updateDatetime) FROM " + tableName
                + "_dup c WHERE c.janCode = d.janCode) ";

        sql += where + group + having;

        return sql;
    }

    /**
     * APIのレスポンス電文の対象Modelクラスかどうかを判定します。
     * @param clazz
     * @return
     */
    @Override
    public boolean isTargetModel(Class<?> clazz) {
        // True when clazz is ProductListJsonModel or a supertype of it.
        return clazz.isAssignableFrom(ProductListJsonModel.class);
    }
}
