/*
 * Common flow for services that upload unsent rows of one table. Each start of the service reads
 * one batch of up to 100 rows whose send state is unsent and posts it as JSON with the device's
 * MAC address. On a successful reply it updates the rows' send state in a single transaction.
 * Subclasses supply the upload model and may override how the batch is queried and how rows are
 * marked. The result is broadcast under the subclass's event key as OK or ERROR; when nothing is
 * unsent, no request is made and nothing is broadcast, and rows beyond the first 100 wait for the
 * next start.
 */
package jp.co.nordalio.pos.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.view.DsToast;

/***
 * 未送信データ送信サービスの共通処理
 * 未送信のデータ(sendServer=未送信)を最大100件ずつ macAddress/data としてサーバーに送信し、
 * 成功時は送信済みに更新して結果("OK"/"ERROR")をブロードキャストする。
 *
 * @param <T> 送信するテーブルのエンティティ
 * @param <J> サーバーの応答モデル
 */
public abstract class UnsentUploadService<T, J> extends IntentService {

    /**
     * Set once by the subclass constructor: the entity to query, the reply type to parse, the path
     * appended to the server host, and the broadcast action.
     */
    private final Class<T> entityClass;
    private final Class<J> resultClass;
    private final String apiPath;
    private final String eventKey;

    public UnsentUploadService(String name, Class<T> entityClass, Class<J> resultClass, String apiPath, String eventKey) {
        super(name);
        this.entityClass = entityClass;
        this.resultClass = resultClass;
        this.apiPath = apiPath;
        this.eventKey = eventKey;
    }

    /**
     * 送信モデルにセットする
     */
    protected abstract Object createSendData(List<T> list);

    /**
     * 未送信データを取得する(id順に最大100件)
     */
    protected List<T> queryUnsent(ConnectionSource connectionSource, Dao<T, Long> dao) throws SQLException {
        // Relies on the entity having columns named id and sendServer; a subclass with another
        // ordering or key overrides this.
        return dao.query(dao.queryBuilder().orderBy("id", true).limit(100L)
                .where().eq("sendServer", SendType.UNSENT.getValue()).prepare());
    }

    /**
     * 送信したデータを送信済みに更新する(トランザクション内で呼ばれる)
     */
    protected void updateSent(Dao<T, Long> dao, List<T> list, J result) throws SQLException {
        List<Object> sendIdList = new ArrayList<>();
        for (T entity : list) {
            // Uses the DAO's id field, so rows are marked by primary key whatever the reply
            // contains.
            sendIdList.add(dao.extractId(entity));
        }
        updateSendServer(dao, "id", sendIdList, SendType.SENT.getValue());
    }

    /**
     * 送信区分を更新する
     */
    protected void updateSendServer(Dao<T, Long> dao, String keyColumn, List<?> keyList, int sendServer) throws SQLException {
        // Returns without touching the database when there is nothing to mark.
        if (keyList.isEmpty()) {
            return;
        }
        UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("sendServer", sendServer);
        updateBuilder.setWhere(updateBuilder.where().in(keyColumn, keyList));
        // Sets sendServer on every row whose key column is in keyList, in one UPDATE statement.
        dao.update(updateBuilder.prepare());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing intent counts as not quiet. An SQL error while reading the batch is
            // wrapped, caught here and only printed, so nothing is broadcast for it.
            process(intent != null && intent.getBooleanExtra(SendDataManager.QUIET_KEY, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process(final boolean quiet) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 未送信データ取得
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        final List<T> list;
        try {
            // The DAO is unregistered and ORMLite's DAO caches are cleared before the connection
            // closes, so the next run builds fresh DAOs on a new connection source.
            Dao<T, Long> dao = DaoManager.createDao(connectionSource, entityClass);
            list = queryUnsent(connectionSource, dao);
            DaoManager.unregisterDao(connectionSource, dao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            // Closed in finally so a failed query still releases the helper's connection.
            connectionSource.close();
        }
        if (list.isEmpty()) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));
        // The payload is a form parameter holding the JSON text of the subclass's model, sent next
        // to the MAC address stored in preferences.
        params.put("data", JsonUtil.toJson(createSendData(list)));

        // Plain HTTP to the configured host, with the subclass's path appended.
        String url = "http://" + AppConfig.getServerHost(this) + apiPath;

        JsonCallback<J> callback = new JsonCallback<J>() {
            @Override
            public void success(final J result, String json) {
                // サーバー送信済み更新
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(UnsentUploadService.this));
                try {
                    final Dao<T, Long> dao = DaoManager.createDao(connectionSource, entityClass);
                    // Marking runs in one transaction, so a subclass that issues several updates,
                    // such as sent and conflict, has all of them applied or none.
                    TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            updateSent(dao, list, result);
                            return null;
                        }
                    });
                    DaoManager.unregisterDao(connectionSource, dao);
                    DaoManager.clearDaoCache();
                    DaoManager.clearCache();
                } catch (SQLException e) {
                    // A database failure here propagates out of the callback, so OK is not
                    // broadcast and the rows stay unsent, to be picked up again on a later run.
                    throw new RuntimeException(e);
                } finally {
                    connectionSource.close();
                }
                // OK is broadcast only after the rows are marked.
                broadcastMessage("OK");
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                System.out.println("エラー:" + status.getError() + " [" + status.getMessage() + "]");
                if (e != null) {
                    e.printStackTrace();
                }
                // The quiet flag only suppresses the toast; ERROR is broadcast either way and the
                // rows stay unsent.
                if (!quiet) {
                    DsToast.makeText(getApplicationContext(), R.string.toast_sent_error, Toast.LENGTH_LONG, 20).show();
                }
                broadcastMessage("ERROR");
            }
        };

        // The batch list is captured by the callback, so success marks the rows that were sent,
        // even if new unsent rows were added meanwhile.
        new PosQuery(getBaseContext()).jsonPost(url, params, resultClass, callback);
    }

    /**
     * Receivers filter on the subclass's event key and read the result extra.
     */
    private void broadcastMessage(String result) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("result", result);
        broadcastIntent.setAction(eventKey);
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
