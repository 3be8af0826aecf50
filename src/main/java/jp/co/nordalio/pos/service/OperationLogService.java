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
import jp.co.nordalio.pos.common.model.OperationLogModel;
import jp.co.nordalio.pos.common.model.OperationLogUploadJsonModel;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.TOperationLog;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.view.DsToast;

/***
 * 操作ログ送信サービス
 * 未送信の操作ログ(t_operation_log)を最大100件ずつサーバーに送信し、送信済みにする。
 */
public class OperationLogService extends IntentService {

    // 操作ログ送信完了イベント
    public static final String OPERATION_LOG_SERVICE_EVENT_KEY = "OPERATION_LOG_SERVICE_EVENT_KEY";

    public OperationLogService() {
        this("OperationLogService");
    }

    public OperationLogService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            process(intent != null && intent.getBooleanExtra(SendDataManager.QUIET_KEY, false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process(final boolean quiet) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // 未送信の操作ログ取得
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        List<TOperationLog> logList;
        try {
            Dao<TOperationLog, Integer> logDao = DaoManager.createDao(connectionSource, TOperationLog.class);
            logList = logDao.query(logDao.queryBuilder().orderBy("id", true).limit(100L)
                    .where().eq("sendServer", SendType.UNSENT.getValue()).prepare());
            DaoManager.unregisterDao(connectionSource, logDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
        if (logList.isEmpty()) {
            return;
        }

        // 送信モデルにセット
        final List<Object> sendIdList = new ArrayList<>();
        OperationLogUploadJsonModel sendData = new OperationLogUploadJsonModel();
        sendData.list = new ArrayList<>();
        for (TOperationLog log : logList) {
            OperationLogModel model = new OperationLogModel();
            model.shopId = log.getShopId();
            model.shopName = log.getShopName();
            model.shopCode = log.getShopCode();
            model.registerId = log.getRegisterId();
            model.registerNo = log.getRegisterNo();
            model.actionType = log.getActionType();
            model.message = log.getMessage();
            model.operationDatetime = log.getOperationDatetime();
            model.registerDatetime = log.getRegisterDatetime();
            model.registerUser = log.getRegisterUser();
            model.employeeCode = log.getEmployeeCode();
            model.employeeName = log.getEmployeeName();
            sendData.list.add(model);
            sendIdList.add(log.getId());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));
        params.put("data", JsonUtil.toJson(sendData));

        String url = "http://" + AppConfig.getServerHost(this) + "/api/operationLog/upload";

        JsonCallback<ResultJsonModel> callback = new JsonCallback<ResultJsonModel>() {
            @Override
            public void success(ResultJsonModel result, String json) {
                // サーバー送信済み更新
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(OperationLogService.this));
                try {
                    final Dao<TOperationLog, Integer> logDao = DaoManager.createDao(connectionSource, TOperationLog.class);
                    TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            UpdateBuilder<TOperationLog, Integer> updateBuilder = logDao.updateBuilder();
                            updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());
                            updateBuilder.setWhere(updateBuilder.where().in("id", sendIdList));
                            logDao.update(updateBuilder.prepare());
                            return null;
                        }
                    });
                    DaoManager.unregisterDao(connectionSource, logDao);
                    DaoManager.clearDaoCache();
                    DaoManager.clearCache();
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                } finally {
                    connectionSource.close();
                }
                broadcastMessage("OK");
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                System.out.println("エラー:" + status.getError() + " [" + status.getMessage() + "]");
                if (e != null) {
                    e.printStackTrace();
                }
                if (!quiet) {
                    DsToast.makeText(getApplicationContext(), R.string.toast_sent_error, Toast.LENGTH_LONG, 20).show();
                }
                broadcastMessage("ERROR");
            }
        };

        new PosQuery(getBaseContext()).jsonPost(url, params, ResultJsonModel.class, callback);
    }

    private void broadcastMessage(String result) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("result", result);
        broadcastIntent.setAction(OPERATION_LOG_SERVICE_EVENT_KEY);
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
