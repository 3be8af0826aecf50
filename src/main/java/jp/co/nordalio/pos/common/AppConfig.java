/*
 * Reads app settings from a bundled properties asset and the server host from the first row of the
 * MServer database table, caching each in a static field. getString loads the properties file on
 * first use, and getServerHost queries the database on first use. initServerHost clears the cached
 * server so the next getServerHost queries again. Read or database failures are rethrown as
 * RuntimeException.
 */
package jp.co.nordalio.pos.common;

import android.content.Context;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Properties;

import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MServer;

/**
 * アプリケーションの設定ファイルのキーからデータを取得
 *
 */
public class AppConfig {

    /**
     * プロパティの配置先ディレクトリ 文字列の末尾に「/」が必要
     */
    private static final String PROP_DIR = "property/";

    // 設定ファイル
    private static Properties prop;
    // DBから読み込んだサーバー設定
    private static MServer server;
    private static void load(Context context) {
        // Loaded once per process; later calls reuse the cache whatever context is passed.
        if (prop == null) {
            try (InputStream is = context.getResources().getAssets().open(
                        PROP_DIR + "app.properties")) {
                // Filled locally and cached only after a successful load, so a failed read leaves
                // prop null and the next call tries again.
                Properties prop = new Properties();
                prop.load(is);

                AppConfig.prop = prop;
            } catch (IOException e) {
                throw new RuntimeException("設定ファイルが読み込めませんでした", e);
            }
        }
    }

    /**
     * 指定したキーの文字列データを取得する。<br />
     * 指定したキーのデータが存在しない場合はnullを返す。
     *
     * @param context
     * @param key アプリケーション設定値のkey
     * @return 文字列のデータ
     */
    public static String getString(Context context, AppConfigKey key) {
        load(context);
        // Returns null for a missing key; the key's default value is not applied here.
        return prop.getProperty(key.getKeyName());
    }

    private static void loadServerHost(Context context) {
        // An empty table leaves server null, so each call queries again.
        if (server == null) {
            AndroidConnectionSource aConnectionSource = new AndroidConnectionSource(new DatabaseHelper(context));
            try {
                Dao<MServer, Integer> dao = DaoManager.createDao(aConnectionSource, MServer.class);
                QueryBuilder<MServer, Integer> qb = dao.queryBuilder();
                // queryForFirst gives the first row, or null when the table is empty.
                server = dao.queryForFirst(qb.prepare());
                DaoManager.unregisterDao(aConnectionSource, dao);
            } catch (SQLException e) {
                throw new RuntimeException("DBに接続できませんでした", e);
            } finally {
                // Runs on success and on failure alike.
                aConnectionSource.close();
            }
        }
    }

    public static String getServerHost(Context context) {
        loadServerHost(context);
        return (server != null) ? server.getServerHost() : null;
    }

    public static void initServerHost(Context context) {
        // The context is not used; clearing the cache forces the next getServerHost to read the
        // database.
        server = null;
    }

}
