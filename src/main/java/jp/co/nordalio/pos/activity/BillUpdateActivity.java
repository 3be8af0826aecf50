/*
 * Lets the user tick any of the locally stored bills and upload them to the server again in one
 * request. billList and checkList run in parallel by index; tapping a row flips its flag, and the
 * send button gathers the ticked receipt numbers. reSend finds the current register, builds an
 * upload model holding each bill and all its related rows, registers a BillingReSendReceiver, and
 * posts the data. On success, bills that the server did not report as conflicts are marked RE_SENT
 * and all ticks are cleared. Either way, the result is broadcast to the receiver, which shows it.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.model.BillUploadResultJsonModel;
import jp.co.nordalio.pos.common.model.BillingDetailModel;
import jp.co.nordalio.pos.common.model.BillingModel;
import jp.co.nordalio.pos.common.model.BillingUploadJsonModel;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillCalculate;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.entity.TBillOmCampaign;
import jp.co.nordalio.pos.entity.TBillOmInfo;
import jp.co.nordalio.pos.entity.TBillStoresDetail;
import jp.co.nordalio.pos.entity.TCoupon;
import jp.co.nordalio.pos.entity.TDetailDiscount;
import jp.co.nordalio.pos.entity.TDetailTax;
import jp.co.nordalio.pos.entity.TDiscount;
import jp.co.nordalio.pos.entity.TPayment;
import jp.co.nordalio.pos.entity.TPointHistory;
import jp.co.nordalio.pos.entity.TPointReceipt;
import jp.co.nordalio.pos.manager.BillSendManager;
import jp.co.nordalio.pos.manager.RegisterManager;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.service.BillingReSendReceiver;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.BillUpdateAdapter;

/**
 * 会計情報再送信画面。選んだ会計をまとめてサーバーへ送り直し、結果をBillingReSendReceiverで表示する。
 */
public class BillUpdateActivity extends PosActivity {

    /** 再送信結果のブロードキャスト */
    public static final String BILLING_RESEND_EVENT_KEY = "BILLING_RESEND_EVENT_KEY";

    /** 一度に再送信できる件数（会計送信と同じ） */
    private static final int SEND_LIMIT = 100;

    /**
     * Every bill, newest first; the list is not reloaded after a resend.
     */
    private List<BillModel> billList;
    /**
     * One flag per bill at the same index, which marks whether it is selected for resending.
     */
    private List<Boolean> checkList = new ArrayList<>();
    private BillUpdateAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_update, HeaderMode.BACK_AND_LOGOFF);
        setPosTitle(R.string.title_bill_update);

        // Null date and null status mean no filter, so every stored bill is listed.
        billList = BillCheckActivity.findBillList(this, null, null).billList;
        // One false is added per bill so the flags line up with billList by index.
        for (int i = 0; i < billList.size(); i++) {
            checkList.add(false);
        }
        adapter = new BillUpdateAdapter(this, 0, billList, checkList);
        ListView listView = q.id(R.id.billUpdateListView).getListView();
        listView.setAdapter(adapter);

        // タップで再送信対象を切り替え
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the tapped row's flag, then redraws so the adapter shows the new state.
                checkList.set(position, !checkList.get(position));
                adapter.notifyDataSetChanged();
            }
        });

        q.id(R.id.reServerSendButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Receipt numbers are collected in list order from the ticked rows.
                ArrayList<String> sendList = new ArrayList<>();
                for (int i = 0; i < billList.size(); i++) {
                    if (checkList.get(i)) {
                        sendList.add(billList.get(i).getReceiptNo());
                    }
                }
                // Nothing ticked means nothing to send, and no message is shown.
                if (sendList.isEmpty()) {
                    return;
                }
                // Up to 100 bills can go in one request; 101 or more shows a toast and nothing is
                // sent.
                if (sendList.size() > SEND_LIMIT) {
                    DsToast.makeText(BillUpdateActivity.this, R.string.toast_send_limit_alert, Toast.LENGTH_LONG, 20).show();
                    return;
                }
                reSend(sendList);
            }
        });
    }

    /**
     * 選択した会計をまとめてアップロードする
     */
    private void reSend(final ArrayList<String> sendList) {
        MRegister register;
        // A failed register lookup is treated like a missing register.
        try {
            register = new RegisterManager(this).findRegister(PrefKey.SHOP_CODE.getString(this), PrefKey.REGISTER_NO.getString(this));
        } catch (RuntimeException e) {
            register = null;
        }
        if (register == null) {
            DsToast.makeText(this, R.string.toast_registerPresent_error, Toast.LENGTH_LONG, 20).show();
            return;
        }

        // The upload is tied to the current register's id and carries today's date as
        // beforeUploadDate.
        BillingUploadJsonModel data = new BillingUploadJsonModel();
        data.registerId = register.getRegisterId();
        data.beforeUploadDate = DateUtil.createToday();
        // createBillingModels wraps any database error in a RuntimeException, which propagates out
        // of this method before anything is sent.
        data.list = createBillingModels(sendList, register.getRegisterId());

        // 結果はBillingReSendReceiverがダイアログで表示する
        BillingReSendReceiver receiver = new BillingReSendReceiver(this);
        IntentFilter filter = new IntentFilter(BILLING_RESEND_EVENT_KEY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        // The server receives the device's MAC address from preferences and the whole batch as a
        // single JSON string.
        Map<String, Object> params = new HashMap<>();
        params.put("macAddress", PrefKey.MAC_ADDRESS.getString(this));
        params.put("data", JsonUtil.toJson(data));
        String url = "http://" + AppConfig.getServerHost(this) + "/api/bill/upload";
        q.jsonPost(url, params, BillUploadResultJsonModel.class, new JsonCallback<BillUploadResultJsonModel>() {
            @Override
            public void success(BillUploadResultJsonModel result, String rawJson) {
                // サーバーに既にある会計以外を再送信済みにする
                ArrayList<String> errorList = new ArrayList<>(result.conflictReceiptNoList);
                List<String> sentList = new ArrayList<>(sendList);
                sentList.removeAll(errorList);
                updateSendServer(sentList);
                // All ticks are cleared after a success, but billList is not reloaded, so rows
                // keep the statuses read in onCreate.
                for (int i = 0; i < checkList.size(); i++) {
                    checkList.set(i, false);
                }
                adapter.notifyDataSetChanged();
                broadcastResult("SUCCESS", sendList, errorList);
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                // The exception may be null, for example when only the status describes the
                // failure.
                if (e != null) {
                    e.printStackTrace();
                }
                // On failure no status changes, and the error list is empty, since the server sent
                // no conflict list.
                broadcastResult("ERROR", sendList, new ArrayList<String>());
            }
        });
    }

    private void broadcastResult(String result, ArrayList<String> sendList, ArrayList<String> errorList) {
        Intent intent = new Intent(BILLING_RESEND_EVENT_KEY);
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(getPackageName());
        intent.putExtra("result", result);
        intent.putExtra("sendList", sendList);
        intent.putExtra("errorList", errorList);
        sendBroadcast(intent);
    }

    /**
     * 会計と付随するデータをアップロード用のモデルにする
     */
    private List<BillingModel> createBillingModels(List<String> receiptNoList, Long registerId) {
        List<BillingModel> list = new ArrayList<>();
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            // The app's version name is sent with each bill.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Bills are fetched in one IN query, and the order follows the database, not the
            // ticked order.
            for (TBill bill : find(connectionSource, TBill.class, receiptNoList)) {
                // The related tables are queried one bill at a time through this single-receipt
                // list.
                List<String> no = new ArrayList<>();
                no.add(bill.getReceiptNo());
                BillingModel model = BillSendManager.toBillModel(bill, registerId);
                model.sendVersionNo = versionName;

                // Line discounts are read once per bill and attached to the detail whose seqNo is
                // equal.
                List<TDetailDiscount> detailDiscounts = find(connectionSource, TDetailDiscount.class, no);
                model.detailList = new ArrayList<>();
                for (TBillDetail entity : find(connectionSource, TBillDetail.class, no)) {
                    BillingDetailModel detail = BillSendManager.toBillDetailModel(entity);
                    detail.discountList = new ArrayList<>();
                    for (TDetailDiscount discount : detailDiscounts) {
                        if (discount.getSeqNo().equals(entity.getSeqNo())) {
                            detail.discountList.add(BillSendManager.toBillDetailDiscountModel(discount));
                        }
                    }
                    model.detailList.add(detail);
                }
                model.detailTaxList = new ArrayList<>();
                for (TDetailTax entity : find(connectionSource, TDetailTax.class, no)) {
                    model.detailTaxList.add(BillSendManager.toBillDetailTaxModel(entity));
                }
                model.discountList = new ArrayList<>();
                for (TDiscount entity : find(connectionSource, TDiscount.class, no)) {
                    model.discountList.add(BillSendManager.toBillDiscountModel(entity));
                }
                model.paymentList = new ArrayList<>();
                for (TPayment entity : find(connectionSource, TPayment.class, no)) {
                    model.paymentList.add(BillSendManager.toBillPaymentModel(entity));
                }
                model.pointList = new ArrayList<>();
                for (TPointHistory entity : find(connectionSource, TPointHistory.class, no)) {
                    model.pointList.add(BillSendManager.toBillPointModel(entity));
                }
                model.couponList = new ArrayList<>();
                for (TCoupon entity : find(connectionSource, TCoupon.class, no)) {
                    model.couponList.add(BillSendManager.toBillCouponModel(entity));
                }
                // Point receipt and the OM info hold a single value; if several rows exist the
                // last one read is kept, and with none the field stays unset.
                for (TPointReceipt entity : find(connectionSource, TPointReceipt.class, no)) {
                    model.pointReceipt = BillSendManager.toBillPointModel(entity);
                }
                for (TBillOmInfo entity : find(connectionSource, TBillOmInfo.class, no)) {
                    model.omInfo = BillSendManager.toBillOmModel(entity);
                }
                model.omCampaignList = new ArrayList<>();
                for (TBillOmCampaign entity : find(connectionSource, TBillOmCampaign.class, no)) {
                    model.omCampaignList.add(BillSendManager.toBillOmCampaignModel(entity));
                }
                model.calculateList = new ArrayList<>();
                for (TBillCalculate entity : find(connectionSource, TBillCalculate.class, no)) {
                    model.calculateList.add(BillSendManager.toBillCalculateModel(entity));
                }
                model.storesDetailList = new ArrayList<>();
                for (TBillStoresDetail entity : find(connectionSource, TBillStoresDetail.class, no)) {
                    model.storesDetailList.add(BillSendManager.toBillStoresDetailModel(entity));
                }
                list.add(model);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            connectionSource.close();
        }
        return list;
    }

    /**
     * Works for any entity that has a receiptNo column; it returns every row whose receiptNo is in
     * the given list.
     */
    private <T> List<T> find(AndroidConnectionSource connectionSource, Class<T> entityClass, List<String> receiptNoList) throws SQLException {
        Dao<T, Integer> dao = DaoManager.createDao(connectionSource, entityClass);
        return dao.queryBuilder().where().in("receiptNo", receiptNoList).query();
    }

    /**
     * 再送信した会計の送信状態を更新する
     */
    private void updateSendServer(List<String> receiptNoList) {
        // When the server rejects every bill, nothing is updated.
        if (receiptNoList.isEmpty()) {
            return;
        }
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
            // Resent bills get RE_SENT, not SENT, so they stay distinguishable from bills uploaded
            // the normal way.
            updateBuilder.updateColumnValue("sendServer", SendType.RE_SENT.getValue());
            updateBuilder.where().in("receiptNo", receiptNoList);
            billDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            connectionSource.close();
        }
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }
}
