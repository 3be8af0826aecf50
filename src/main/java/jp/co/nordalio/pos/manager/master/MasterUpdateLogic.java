package jp.co.nordalio.pos.manager.master;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.model.JsonListModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.model.MasterUpdateResultModel;

import org.apache.commons.lang3.StringUtils;

/**
 * マスター更新ロジッククラス
 * @param <E> masterUpdateするテーブルVO
 * @param <T> jsonModel
 */
public abstract class MasterUpdateLogic<E, T extends JsonListModel<E>> {

    /** 重複データ用のテーブル名のサフィックス */
    protected static final String DUPLICATE_NAME = "_dup";

    /** 一回のINSERT文で挿入する行数 */
    private static final int ROW_COUNT = 15;

    /** 対象Json */
    private Class<T> jsonModelClazz;

    /** リクエストパラメータ */
    protected Map<String, Object> params = new HashMap<String, Object>();

    /** テーブル名 */
    protected String tableName;

    /** カラム名リスト */
    protected List<String> cols = new ArrayList<String>();

    /** Activity */
    protected PosActivity activity;

    /**
     * constructor
     * @param activity Activity
     */
    protected MasterUpdateLogic(PosActivity activity, Class<T> jsonModelClazz) {
        // These fields are set before setCols(), which runs here from the base constructor.
        // Subclass field initializers have not run yet, so setCols must not depend on them. cols
        // is already created, because base field initializers run first.
        this.activity = activity;
        this.jsonModelClazz = jsonModelClazz;
        this.params.put("macAddress", PrefKey.MAC_ADDRESS.getString(activity));
        this.setCols();
    }

    /**
     * プログレスのリスナー
     */
    private MasterUpdateProgressListener masterUpdateProgressListener;

    /**
     * 初期化処理
     * @param masterUpdateProgressListener MasterUpdateProgressListener
     */
    public void setMasterUpdateProgressListener(MasterUpdateProgressListener masterUpdateProgressListener) {
        this.masterUpdateProgressListener = masterUpdateProgressListener;
    }

    /**
     * 次テーブルの処理へ
     * @return OK or NG
     */
    public boolean check() {
        // True only when the rows reported through progress() reach exactly the total added by
        // addMaxCnt.
        return progressMaxCount == progressCount;
    }

    // 進捗カウントのMAX値
    private int progressMaxCount;

    // 進捗カウント
    private int progressCount;

    /**
     * メーターのカウント処理
     * @param row カウント
     */
    private void progress(int row) {
        // Counts accumulate across calls until updateList resets them.
        progressCount += row;
        if (masterUpdateProgressListener != null) {
            masterUpdateProgressListener.progress(progressMaxCount, progressCount);
        }
    }

    /**
     * 最大カウント追加処理
     * @param cnt カウント
     */
    public void addMaxCnt(int cnt) {
        progressMaxCount += cnt;
    }

    /**
     * 一時テーブルデータ挿入処理
     * @param db SQLiteDatabase
     * @param json json String
     * @param tmpTableName 一時テーブル名
     * @throws Exception Exception
     */
    public void tempInsertList(SQLiteDatabase db, String json, String tmpTableName) throws Exception {

        long start = System.currentTimeMillis();

        System.out.println(this.getClass().getSimpleName() + ":開始");

        T model = JsonUtil.fromJson(json, jsonModelClazz);
        List<E> list = model.getList();
        final int size = list.size();
        // Meterを表示する
        this.masterUpdateProgressListener.progress(progressMaxCount, progressCount);
        // An empty list opens no transaction and inserts nothing. The meter has still been shown
        // once.
        if (size == 0) {
            return;
        }

        // テーブルトランザクション処理開始
        SQLiteStatement stmt = null;
        int columnCount = cols.size();
        try {
            // All batches share one transaction. On an SQLException, setTransactionSuccessful is
            // skipped, so endTransaction rolls back every batch. The caller then gets a plain
            // Exception.
            db.beginTransaction();

            for (int i = 0; i < size;) {
                // Full batches of ROW_COUNT rows, then the remainder. For example, 40 rows give
                // batches of 15, 15 and 10 (40-30-15 = -5 < 0, so 10).
                int row = size - i - ROW_COUNT < 0 ? size - i : ROW_COUNT;

                // The statement is recompiled per batch because the number of placeholders depends
                // on the row count. The previous statement is closed first.
                if (stmt != null) {
                    stmt.close();
                }
                stmt = db.compileStatement(createInsertSQL(tmpTableName, row));

                for (int j = 0; j < row; j++) {
                    // Each row takes columnCount consecutive placeholders. With 3 columns, row 0
                    // binds from index 1 and row 1 from index 4, so setStatment must bind exactly
                    // cols.size() values.
                    int index = j * columnCount;
                    setStatment(stmt, index + 1, list.get(i));
                    // i advances only here, once per bound row, which is why the outer loop has no
                    // increment.
                    i++;
                }

                stmt.executeInsert();

                progress(row);
            }

            db.setTransactionSuccessful();

        } catch (SQLException e) {
            e.printStackTrace();
            throw new Exception();
        } finally {
            if (stmt != null) {
                stmt.close();
            }

            // Ends the transaction only if it was begun, since beginTransaction itself may have
            // thrown.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }

        // Meterを表示する
        this.masterUpdateProgressListener.progress(progressMaxCount, progressCount);

        // ログ
        long end = System.currentTimeMillis();
        System.out.println(this.getClass().getSimpleName() + ":終了" + "[" + (end - start) + "ms]");
    }

    /**
     * マスター更新を行う
     * @param db SQLiteDatabase
     * @param tmpTableName 一時テーブル名
     * @throws Exception Exception
     */
    public void updateList(SQLiteDatabase db, String tmpTableName) throws Exception {

        long start = System.currentTimeMillis();

        System.out.println(this.getClass().getSimpleName() + ":更新開始");

        //progressMaxCount初期化
        progressMaxCount = -1;
        //progressCount初期化
        progressCount = -1;

        // Both counters are -1 here, so check() is true and the listener next receives (-1, -1).
        beforeUpdate(db);

        // Meterを表示する
        this.masterUpdateProgressListener.progress(progressMaxCount, progressCount);

        //delete
        if (getClearTable() != null) {
            // With a clear table, the target is emptied first, so rows absent from the temp table
            // are removed. Without one, existing rows stay, and INSERT OR REPLACE replaces only
            // rows whose unique key matches.
            db.execSQL("DELETE FROM " + tableName + ";");
        }

        //insert or replace
        String sql = createInsertOrReplace(tmpTableName);
        // Skipped when there are no columns, because createInsertOrReplace then returns null.
        if (!StringUtils.isEmpty(sql)) {
            db.execSQL(sql);
        }

        //削除対象で、データ重複が存在する場合
        if (isDeleteDuplicate() && existsDuplicateData(db)) {
            // Runs after the copy, so it sees the merged target table.
            deleteUpdateDuplicateData(db);
        }

        //tmpTableのデータを削除する
        db.execSQL("DELETE FROM " + tmpTableName + ";");

        // ログ
        long end = System.currentTimeMillis();
        System.out.println(this.getClass().getSimpleName() + ":更新終了" + "[" + (end - start) + "ms]");
    }

    /**
     * 更新処理の前に実行するメソッド.
     * @param db SQLiteDatabase
     * @throws Exception Exception
     */
    protected void beforeUpdate(SQLiteDatabase db) throws Exception {
        // MEMO 各クラスごとの処理
    }

    /**
     * 一時テーブルINSERT文
     * @param tmpTableName 一時テーブル名
     * @param row 行数
     * @return SQL
     */
    private String createInsertSQL(String tmpTableName, int row) {
        String header = "INSERT INTO " + tmpTableName + " ";
        String targetCol = "(" + StringUtils.join(cols, ",") + ") ";
        StringBuilder values = new StringBuilder();

        for (int i = 0; i < row; i++) {
            // For example, cols (a,b) and row 2 give "INSERT INTO t (a,b)  VALUES (?,?),(?,?)".
            String val = StringUtils.repeat("?", ",", cols.size());
            if (values.length() != 0) {
                values.append(",");
            }
            values.append("(" + val + ")");
        }

        return header + targetCol + " VALUES " + values.toString();
    }

    /**
     * insert or replace時のSQL文作成
     * @param tmpTableName 一時テーブル名
     * @return SQL
     */
    protected String createInsertOrReplace(String tmpTableName) {
        String result;
        if (cols == null || cols.isEmpty()) {
            result = null;
        } else {
            String header = "INSERT OR REPLACE INTO " + tableName + " ";
            String updateTargetCol = "(" + StringUtils.join(cols, ",") + ") ";
            // The SELECT lists the same columns in the same order, so each temp column lands in
            // the same-named target column.
            String updateCol = "SELECT " + StringUtils.join(cols, ",") + " ";
            String from = "FROM " + tmpTableName + ";";
            result = header + updateTargetCol + updateCol + from;
        }

        return result;
    }

    /**
     * カラム編集：setCols
     */
    public abstract void setCols();

    /**
     * 値をSQLiteStatementに設定する
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param e 単数VO
     * @throws Exception Exception
     */
    public abstract void setStatment(SQLiteStatement stmt, int index, E e) throws Exception;

    /**
     * データ重複チェック用のSQL文を返す.
     * @return SQL
     */
    public String checkDuplicateDataSql() {
        return "";
    }

    /**
     * 重複する更新するデータ処理.
     * @param db SQLiteDatabase
     */
    public void deleteUpdateDuplicateData(SQLiteDatabase db) {
        // MEMO 各クラスごとの処理
    }

    /**
     * 更新前にテーブルをクリアする場合、対象のモデルクラスを返す.
     * @return モデルクラス
     */
    public Class<? extends MasterUpdateResultModel> getClearTable() {
        return null;
    }

    /**
     * 条件：データが見つからない場合の判定
     * @return 判定結果
     */
    public boolean isNotFoundData() {
        return false;
    }

    /**
     * 削除対象なのかを判断する
     * @return true:削除 false:削除しない
     */
    public boolean isDeleteDuplicate() {
        return false;
    }

    /**
     * モデルに一致するかを判断する
     * @param clazz class名
     * @return true:対象モデル false:対象外
     */
    public abstract boolean isTargetModel(Class<?> clazz);

    /**
     * 更新時データ重複が存在するかを判断する
     * @param db SQLiteDatabase
     * @return true:存在する false:存在しない
     */
    private boolean existsDuplicateData(SQLiteDatabase db) {
        boolean result = false;
        // 重複データチェック用sql文を取得する。
        String selectSQL = checkDuplicateDataSql();
        // sql文が空でない場合
        if (!StringUtils.isEmpty(selectSQL)) {
            // データベースから重複データをチェック
            Cursor cursor = db.rawQuery(selectSQL, new String[] {
            });
            try {
                // データあるかどうかを判断する
                if (cursor.moveToNext()) {
                    // Any single row returned counts as a duplicate.
                    result = true;
                }
            } finally {
                // Cursorを閉じる
                cursor.close();
            }
        }
        return result;
    }

    /**
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param value バインド値
     */
    protected void setVal(SQLiteStatement stmt, int index, Integer value) {
        if (value != null) {
            stmt.bindLong(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param value バインド値
     */
    protected void setVal(SQLiteStatement stmt, int index, Long value) {
        if (value != null) {
            stmt.bindLong(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param value バインド値
     */
    protected void setVal(SQLiteStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param value バインド値
     */
    protected void setVal(SQLiteStatement stmt, int index, Date value) {
        // Dates are stored as text in the hyphenated timestamp format. A null Date binds NULL
        // through the String overload.
        setVal(stmt, index, formatDate(value));
    }

    /**
     * @param stmt SQLiteStatement
     * @param index 位置
     * @param value バインド値
     */
    protected void setVal(SQLiteStatement stmt, int index, byte[] value) {
        if (value != null) {
            stmt.bindBlob(index, value);
        } else {
            stmt.bindNull(index);
        }
    }

    /**
     * 日付書式変換
     * @param date 日付
     * @return 文字列
     */
    private String formatDate(Date date) {
        return date != null ? DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDDHHMMSSMS_WITH_HYPHEN) : null;
    }

    /**
     * @return パラメータ情報
     */
    public abstract Map<String, ?> getParams();
}
