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
import jp.co.nordalio.pos.common.model.RegisterMoneyModel;
import jp.co.nordalio.pos.common.model.RegisterMoneyUploadJsonModel;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.TRegisterMoney;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.view.DsToast;

/***
 * レジ金送信サービス
 * 未送信のレジ金データ(t_register_money)を最大100件ずつサーバーに送信し、送信済みにする。
 */
public class RegisterMoneyService extends IntentService {

    // 送信完了イベント
    public static final String REGISTER_MONEY_SERVICE_EVENT_KEY = "REGISTER_MONEY_SERVICE_EVENT_KEY";

    public RegisterMoneyService() {
        this("RegisterMoneyService");
    }

    public RegisterMoneyService(String name) {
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

        // 未送信データ取得
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        List<TRegisterMoney> registerMoneyList;
        try {
            Dao<TRegisterMoney, Integer> registerMoneyDao = DaoManager.createDao(connectionSource, TRegisterMoney.class);
            registerMoneyList = registerMoneyDao.query(registerMoneyDao.queryBuilder().orderBy("id", true).limit(100L)
                    .where().eq("sendServer", SendType.UNSENT.getValue()).prepare());
            DaoManager.unregisterDao(connectionSource, registerMoneyDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
        if (registerMoneyList.isEmpty()) {
            return;
        }

        // 送信モデルにセット
        final List<Object> sendIdList = new ArrayList<>();
        RegisterMoneyUploadJsonModel sendData = new RegisterMoneyUploadJsonModel();
        sendData.list = new ArrayList<>();
        for (TRegisterMoney registerMoney : registerMoneyList) {
            RegisterMoneyModel model = new RegisterMoneyModel();
            model.registerUser = registerMoney.getRegisterUser();
            model.shopId = registerMoney.getShopId();
            model.shopCode = registerMoney.getShopCode();
            model.shopName = registerMoney.getShopName();
            model.shopOpenDate = registerMoney.getShopOpenDate();
            model.registerId = registerMoney.getRegisterId();
            model.registerNo = registerMoney.getRegisterNo();
            model.stateType = registerMoney.getStateType();
            model.adjustmentId = registerMoney.getAdjustmentId();
            model.amount = registerMoney.getAmount();
            model.diffAmount = registerMoney.getDiffAmount();
            model.registerDatetime = registerMoney.getRegisterDatetime().getTime();
            sendData.list.add(model);
            sendIdList.add(registerMoney.getId());
        }

        Map<String, Object> params = new HashMap<>();
        params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));
        params.put("data", JsonUtil.toJson(sendData));

        String url = "http://" + AppConfig.getServerHost(this) + "/api/registerMoney/upload";

        JsonCallback<ResultJsonModel> callback = new JsonCallback<ResultJsonModel>() {
            @Override
            public void success(ResultJsonModel result, String json) {
                // サーバー送信済み更新
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(RegisterMoneyService.this));
                try {
                    final Dao<TRegisterMoney, Integer> registerMoneyDao = DaoManager.createDao(connectionSource, TRegisterMoney.class);
                    TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            UpdateBuilder<TRegisterMoney, Integer> updateBuilder = registerMoneyDao.updateBuilder();
                            updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());
                            updateBuilder.setWhere(updateBuilder.where().in("id", sendIdList));
                            registerMoneyDao.update(updateBuilder.prepare());
                            return null;
                        }
                    });
                    DaoManager.unregisterDao(connectionSource, registerMoneyDao);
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
        broadcastIntent.setAction(REGISTER_MONEY_SERVICE_EVENT_KEY);
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
