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
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignAddModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignDetailAddModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignUploadModel;
import jp.co.nordalio.pos.common.model.om.OmGreenCampaignUploadResultModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.view.DsToast;

/***
 * OMグリーンキャンペーン付与データ送信サービス
 * 未送信の付与データ(t_om_green_campaign + 明細)を最大100件ずつサーバーに送信し、
 * サーバーが重複と判定した伝票は不整合、それ以外は送信済みにする。
 */
public class OmGreenCampaignService extends IntentService {

    // 送信完了イベント
    public static final String GREEN_CAMPAIGN_SERVICE_EVENT_KEY = "GREEN_CAMPAIGN_SERVICE_EVENT_KEY";

    public OmGreenCampaignService() {
        this("OmGreenCampaignService");
    }

    public OmGreenCampaignService(String name) {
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

        // 未送信の付与データと明細を取得
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        List<TOmGreenCampaign> campaignList;
        List<TOmGreenCampaignDetail> detailList;
        final List<String> receiptNoList = new ArrayList<>();
        try {
            Dao<TOmGreenCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, TOmGreenCampaign.class);
            campaignList = campaignDao.query(campaignDao.queryBuilder().orderBy(TOmGreenCampaign.RECEIPT_NO, true).limit(100L)
                    .where().eq(TOmGreenCampaign.SEND_SERVER, SendType.UNSENT.getValue()).prepare());
            for (TOmGreenCampaign campaign : campaignList) {
                receiptNoList.add(campaign.getReceiptNo());
            }
            Dao<TOmGreenCampaignDetail, Integer> detailDao = DaoManager.createDao(connectionSource, TOmGreenCampaignDetail.class);
            detailList = receiptNoList.isEmpty() ? new ArrayList<TOmGreenCampaignDetail>()
                    : detailDao.query(detailDao.queryBuilder().orderBy(TOmGreenCampaignDetail.SEQ_NO, true)
                    .where().in(TOmGreenCampaignDetail.RECEIPT_NO, receiptNoList).prepare());
            DaoManager.unregisterDao(connectionSource, campaignDao);
            DaoManager.unregisterDao(connectionSource, detailDao);
            DaoManager.clearDaoCache();
            DaoManager.clearCache();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
        if (campaignList.isEmpty()) {
            return;
        }

        // 送信モデルにセット
        OmGreenCampaignUploadModel sendData = new OmGreenCampaignUploadModel();
        sendData.list = new ArrayList<>();
        for (TOmGreenCampaign campaign : campaignList) {
            OmGreenCampaignAddModel model = new OmGreenCampaignAddModel();
            model.shopId = campaign.getShopId();
            model.shopCode = campaign.getShopCode();
            model.shopName = campaign.getShopName();
            model.shopOpenDate = campaign.getShopOpenDate();
            model.omShopCode = campaign.getOmShopCode();
            model.registerId = campaign.getRegisterId();
            model.registerNo = campaign.getRegisterNo();
            model.employeeId = campaign.getEmployeeId();
            model.employeeCode = campaign.getEmployeeCode();
            model.employeeName = campaign.getEmployeeName();
            model.addDatetime = campaign.getAddDatetime();
            model.receiptNo = campaign.getReceiptNo();
            model.relatedReceiptNo = campaign.getRelatedReceiptNo();
            model.transactionNo = campaign.getTransactionNo();
            model.transactionKey = campaign.getTransactionKey();
            model.custCardNo = campaign.getCustCardNo();
            model.rankId = campaign.getRankId();
            model.addType = campaign.getAddType();
            model.totalCount = campaign.getTotalCount();
            model.totalPoint = campaign.getTotalPoint();
            model.totalOwnPoint = campaign.getTotalOwnPoint();
            model.totalAddPoint = campaign.getTotalAddPoint();
            model.pointLimitDate = campaign.getPointLimitDate();
            model.registerDatetime = campaign.getRegisterDatetime();
            model.registerUser = campaign.getRegisterUser();
            model.list = new ArrayList<>();
            for (TOmGreenCampaignDetail entity : detailList) {
                if (!model.receiptNo.equals(entity.getReceiptNo())) {
                    continue;
                }
                OmGreenCampaignDetailAddModel detail = new OmGreenCampaignDetailAddModel();
                detail.omGreenCampaignId = entity.getOmGreenCampaignId();
                detail.receiptNo = entity.getReceiptNo();
                detail.seqNo = entity.getSeqNo();
                detail.campaignNo = entity.getCampaignNo();
                detail.addPoint = entity.getAddPoint();
                detail.cnt = entity.getCnt();
                detail.registerDatetime = entity.getRegisterDatetime();
                detail.registerUser = entity.getRegisterUser();
                model.list.add(detail);
            }
            sendData.list.add(model);
        }

        Map<String, Object> params = new HashMap<>();
        params.put("macAddress", PrefUtil.getPrefValue(sharedPreferences, PrefKey.MAC_ADDRESS));
        params.put("data", JsonUtil.toJson(sendData));

        String url = "http://" + AppConfig.getServerHost(this) + "/api/onward/greenCampaign";

        JsonCallback<OmGreenCampaignUploadResultModel> callback = new JsonCallback<OmGreenCampaignUploadResultModel>() {
            @Override
            public void success(OmGreenCampaignUploadResultModel result, String json) {
                // 重複した伝票は不整合、それ以外は送信済みに更新
                final List<String> conflictList = new ArrayList<>();
                final List<String> sentList = new ArrayList<>();
                for (String receiptNo : receiptNoList) {
                    if (result.conflictReceiptNoList != null && result.conflictReceiptNoList.contains(receiptNo)) {
                        conflictList.add(receiptNo);
                    } else {
                        sentList.add(receiptNo);
                    }
                }
                AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(OmGreenCampaignService.this));
                try {
                    final Dao<TOmGreenCampaign, Integer> campaignDao = DaoManager.createDao(connectionSource, TOmGreenCampaign.class);
                    TransactionManager.callInTransaction(connectionSource, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            updateSendServer(campaignDao, sentList, SendType.SENT.getValue());
                            updateSendServer(campaignDao, conflictList, SendType.CONFLICT.getValue());
                            return null;
                        }
                    });
                    DaoManager.unregisterDao(connectionSource, campaignDao);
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

        new PosQuery(getBaseContext()).jsonPost(url, params, OmGreenCampaignUploadResultModel.class, callback);
    }

    /**
     * 送信区分を更新する
     */
    private void updateSendServer(Dao<TOmGreenCampaign, Integer> dao, List<String> receiptNoList, int sendServer) throws SQLException {
        if (receiptNoList.isEmpty()) {
            return;
        }
        UpdateBuilder<TOmGreenCampaign, Integer> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue(TOmGreenCampaign.SEND_SERVER, sendServer);
        updateBuilder.setWhere(updateBuilder.where().in(TOmGreenCampaign.RECEIPT_NO, receiptNoList));
        dao.update(updateBuilder.prepare());
    }

    private void broadcastMessage(String result) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("result", result);
        broadcastIntent.setAction(GREEN_CAMPAIGN_SERVICE_EVENT_KEY);
        getBaseContext().sendBroadcast(broadcastIntent);
    }
}
