/*
 * Uploads pending OM card-number exchange records to the server and marks them as sent when the
 * server accepts them. Each intent runs process on the IntentService worker thread, which does
 * nothing when the OM flag preference is "false". Otherwise it reads up to 100 UNSENT
 * TOmExchangeHistory rows, converts them to OmExchangeHistoryModel objects and posts them as JSON
 * with the device MAC address. The JsonCallback then flags those row ids as SENT and broadcasts
 * "OK". On failure it broadcasts "ERROR" and leaves the rows UNSENT, so a later intent picks them
 * up again.
 */
package jp.co.nordalio.pos.service;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.ResultJsonModel;
import jp.co.nordalio.pos.common.model.om.OmExchangeHistoryModel;
import jp.co.nordalio.pos.common.model.om.OmExchangeHistoryUploadJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.TOmExchangeHistory;

import org.apache.commons.lang3.StringUtils;

/***
 * OMのカード番号交換データ送信サービス
 */
public class OmCustomerExchangeService extends IntentService {

    // カード番号交換データ送信完了イベント
    public static final String CUSTOMER_EXCHANGE_SERVICE_EVENT_KEY = "CUSTOMER_EXCHANGE_SERVICE_EVENT_KEY";

    // 引数なしコンストラクタ
    public OmCustomerExchangeService() {
        // The system instantiates the service through this no-argument constructor; the name only
        // labels the worker thread.
        this("OmCustomerExchangeService");
    }

    public OmCustomerExchangeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Any exception from process is caught and printed here, including the
            // RuntimeException that wraps a failed read, so a failure before the request is sent
            // ends this intent with no broadcast.
            process();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void process() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // OM未使用の場合は処理しない
        if (StringUtils.equals(PrefUtil.getPrefValue(sharedPreferences, PrefKey.OM_FLG), "false")) {
            return;
        }

        // 未送信のカード番号交換履歴データ取得
        Dao<TOmExchangeHistory, Integer> exchangeHistoryDao;
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        List<TOmExchangeHistory> registerList;
        try {
            exchangeHistoryDao = DaoManager.createDao(connectionSource, TOmExchangeHistory.class);
            registerList = TransactionManager.callInTransaction(connectionSource, new Callable<List<TOmExchangeHistory>>() {
                @Override
                public List<TOmExchangeHistory> call() throws Exception {
                    QueryBuilder<TOmExchangeHistory,Integer> exchangeHistoryQb =
                            exchangeHistoryDao.queryBuilder().limit(100L);
                    Where<TOmExchangeHistory,Integer> where = exchangeHistoryQb.where();
                    where.eq("sendServer", SendType.UNSENT.getValue());
                    exchangeHistoryQb.setWhere(where);
                    return exchangeHistoryDao.query(exchangeHistoryQb.prepare());}});
            // Unregistering the DAO and clearing DaoManager's caches keeps a later createDao from
            // reusing a DAO tied to this connection source, which is closed below.
            DaoManager.unregisterDao(connectionSource, exchangeHistoryDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapping keeps registerList definitely assigned after the try, and the exception
            // still reaches onHandleIntent.
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
        // 履歴登録がある場合
        if (registerList.size() > 0) {
            // 送信モデルにセット
            List<OmExchangeHistoryModel> registerModelList = new ArrayList<>();
            // Ids are collected alongside the models so the success callback can flag exactly the
            // rows that were sent; the list is final because the callback captures it.
            final List<Long> sendIdList = new ArrayList<>();
            for (TOmExchangeHistory list : registerList) {
                OmExchangeHistoryModel registerModel = new OmExchangeHistoryModel();
                registerModel.cust_card_no_before = list.getCustCardNoBefore();
                registerModel.cust_card_no_after = list.getCustCardNoAfter();
                registerModel.registerUser = list.getRegisterUser();
                registerModel.registerDatetime = list.getRegisterDatetime().getTime();
                sendIdList.add(list.getId());
                registerModelList.add(registerModel);
            }
            OmExchangeHistoryUploadJsonModel sendList = new OmExchangeHistoryUploadJsonModel();
            sendList.list = registerModelList;

            Map<String, Object> params = new HashMap<>();
            params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));
            // The list is serialized to one JSON string and sent as a single parameter value next
            // to the MAC address.
            params.put("sendList", JsonUtil.toJson(sendList));

            String host = AppConfig.getServerHost(this);
            final String url = "http://" + host + "/api/onward/customerExchange";

            PosQuery q = new PosQuery(getBaseContext());

            // 送信結果の処理

            JsonCallback<ResultJsonModel> callback = new JsonCallback<ResultJsonModel>() {
                @Override
                public void success(ResultJsonModel support, String result) {

                    // サーバー送信済み更新
                    AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(OmCustomerExchangeService.this));
                    // 更新対象取得
                    try {
                        final Dao<TOmExchangeHistory, Integer> exchangeHistoryDao =
                                DaoManager.createDao(connectionSource, TOmExchangeHistory.class);
                        TransactionManager.callInTransaction(connectionSource,
                                new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        UpdateBuilder<TOmExchangeHistory, Integer> updateBuilder = exchangeHistoryDao.updateBuilder();
                                        updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());
                                        // Only the ids captured in sendIdList are flagged, so rows
                                        // inserted after the read stay UNSENT.
                                        updateBuilder.setWhere(updateBuilder.where().in("id", sendIdList));
                                        exchangeHistoryDao.update(updateBuilder.prepare());
                                        return null;
                                    }
                                });
                        DaoManager.unregisterDao(connectionSource, exchangeHistoryDao);
                        DaoManager.clearDaoCache();
                        DaoManager.clearCache();
                    } catch (SQLException e) {
                        // If the update fails, the rows stay UNSENT and are uploaded again next
                        // time, and no broadcast is sent.
                        throw new RuntimeException(e);
                    } finally {
                        connectionSource.close();
                    }
                    broadcastMessage("OK");
                }

                @Override
                public void error(AjaxStatus status, Exception e) {
                    //成功ではない場合。
                    System.out.println("エラー:" + status.getError() + " [" + status.getMessage() + "]");
                    if (e != null) {
                        e.printStackTrace();
                    }
                    // Failures are only logged and broadcast; nothing retries within this intent.
                    broadcastMessage("ERROR");
                }
            };

            // リクエスト送信
            q.jsonPost(url, params, ResultJsonModel.class, callback);

        }
    }

    private void broadcastMessage(String result) {
        Intent broadcastIntent = new Intent();
        // The "result" extra carries "OK" or "ERROR" to receivers filtering on
        // CUSTOMER_EXCHANGE_SERVICE_EVENT_KEY; an empty pending list sends nothing.
        broadcastIntent.putExtra("result", result);
        broadcastIntent.setAction(CUSTOMER_EXCHANGE_SERVICE_EVENT_KEY);
        getBaseContext().sendBroadcast(broadcastIntent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
