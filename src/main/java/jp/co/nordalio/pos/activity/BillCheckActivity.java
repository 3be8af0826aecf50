/*
 * Lists the locally stored bills in one of two modes: bills for the service start date, or bills
 * whose send status is CONFLICT. The conflictListMode flag decides the mode, and refresh() reads
 * it to rebuild the list, swap the two layouts and update the unsent count. The buttons switch
 * modes, mark every conflicting bill as SENT after a confirmation, or start an upload through
 * SendDataManager. A broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * and it calls refresh() whenever a BillingService event arrives. The static findBillList and
 * toBillDto are also used by other screens, and BillUpdateActivity loads its list through
 * findBillList.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.BillDetailDto;
import jp.co.nordalio.pos.activity.dto.BillDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.manager.ConflictBillCheckManager;
import jp.co.nordalio.pos.manager.SellingListManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.BillListModel;
import jp.co.nordalio.pos.model.BillModel;
import jp.co.nordalio.pos.service.BillingService;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.BillCheckAdapter;

/**
 * 会計明細画面（会計一覧、未送信・競合一覧）
 */
public class BillCheckActivity extends PosActivity {

    /** 不整合一覧表示中 */
    private boolean conflictListMode = false;

    /** 会計送信結果の受信 */
    private BroadcastReceiver billingReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_check);
        setPosTitle(R.string.bill_title);
        addPublicBackBtn();

        final ConflictBillCheckManager conflictManager = new ConflictBillCheckManager(this);
        BillDetailDto dto = getTransitionDto(BillDetailDto.class);
        // Conflict mode is entered at start only when the incoming DTO asks to return to the
        // conflict list and conflicts still exist, so a leftover flag falls back to the normal
        // list once every conflict is resolved.
        conflictListMode = dto != null && dto.isConflictListBack() && conflictManager.existsConflictBill();

        q.id(R.id.billCheckList).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list item holds display strings only, so the full TBill is reloaded by
                // receipt number and converted, together with the current mode, into the DTO for
                // the detail screen.
                BillModel bill = (BillModel) parent.getItemAtPosition(position);
                TBill tBill = new SellingListManager(BillCheckActivity.this).findBillByReceiptNo(bill.getReceiptNo());
                next(BillDetailActivity.class, toBillDto(tBill, conflictListMode));
            }
        });

        q.id(R.id.conflictListShowButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conflictListMode = true;
                refresh();
            }
        });

        q.id(R.id.statusUpdateCancelButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                conflictListMode = false;
                refresh();
            }
        });

        q.id(R.id.sendStatusAllUpdateButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bulk status change cannot be undone from this screen, so it only runs after
                // the user confirms in this dialog; Cancel does nothing.
                new AlertDialog.Builder(BillCheckActivity.this)
                        .setTitle(R.string.alert_conflict_warning_title)
                        .setMessage(R.string.alert_data_conflict_warning_message)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The database update runs before the mode switch and refresh(),
                                // so the refreshed normal list already shows the new statuses and
                                // hides the conflict button if nothing is left.
                                updateAllConflictBill();
                                conflictListMode = false;
                                refresh();
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }
        });

        // 未送信の会計をサーバーへ送信し、結果を受けて一覧を更新する
        billingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any BillingService event refreshes the list and the unsent count, whatever the
                // event carries.
                refresh();
            }
        };
        // On Android 13 and later the receiver must be registered with an export flag;
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it, and older
        // versions use the two-argument call.
        IntentFilter filter = new IntentFilter(BillingService.BILLING_SERVICE_EVENT_KEY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(billingReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(billingReceiver, filter);
        }
        q.id(R.id.reSendServerButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing has the UNSENT status, a toast is shown and no upload starts.
                if (countUnsentBill() == 0) {
                    DsToast.makeText(BillCheckActivity.this, R.string.toast_server_sent_alert, Toast.LENGTH_LONG, 20).show();
                    return;
                }
                // The upload runs in BillingService, and its result comes back through
                // billingReceiver, which refreshes this screen.
                new SendDataManager(BillCheckActivity.this).send(BillingService.class);
            }
        });

        // The list is filled before the conflict alert, so the alert appears over a populated
        // screen.
        refresh();

        // 不整合の会計があれば警告
        if (!conflictListMode && conflictManager.existsConflictBill()) {
            conflictManager.showConflictBillAlert();
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; leaving it out would leak the receiver along
        // with this activity.
        unregisterReceiver(billingReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    /**
     * 表示モードに合わせて一覧・ボタン・未送信件数を表示し直す
     */
    private void refresh() {
        // In conflict mode the list is filtered by status only, because findBillList ignores
        // sendServer whenever a date is given.
        BillListModel listModel;
        if (conflictListMode) {
            setPosTitle(R.string.conflict_bill_title);
            listModel = findBillList(this, null, SendType.CONFLICT.getValue());
            q.id(R.id.billCheckListRelativeLayout).gone();
            q.id(R.id.conflictListRelativeLayout).visible();
        } else {
            setPosTitle(R.string.bill_title);
            // The normal list shows a single day, the service start date read from preferences as
            // yyyyMMdd and passed as the start of a one-day window.
            Date startDate = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
            listModel = findBillList(this, startDate, null);
            q.id(R.id.billCheckListRelativeLayout).visible();
            q.id(R.id.conflictListRelativeLayout).gone();
            boolean conflict = new ConflictBillCheckManager(this).existsConflictBill();
            // The button that opens the conflict list is shown only while at least one conflicting
            // bill exists.
            q.id(R.id.conflictListShowButton).visibility(conflict ? View.VISIBLE : View.GONE);
        }
        ListView listView = q.id(R.id.billCheckList).getListView();
        // A new adapter is set on each refresh, so the list always matches the latest query.
        listView.setAdapter(new BillCheckAdapter(this, listModel.billList));

        long unsent = countUnsentBill();
        // For example, 3 unsent bills display as "3件".
        q.id(R.id.unsentServerCount).text(unsent + "件");
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so the count text does
        // not shift when it appears.
        q.id(R.id.unsentServerIcon).visibility(unsent > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 未送信の会計件数
     */
    private long countUnsentBill() {
        // Each call opens its own connection source and closes it in finally.
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            // Counts only rows whose sendServer equals UNSENT.
            return billDao.queryBuilder().where().eq("sendServer", SendType.UNSENT.getValue()).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            // A database error counts as zero, so the resend button then shows the already-sent
            // toast instead of starting an upload.
            return 0;
        } finally {
            connectionSource.close();
        }
    }

    /**
     * 不整合の会計を全て送信済みにする
     */
    private void updateAllConflictBill() {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            // A single UPDATE moves every CONFLICT row to SENT at once; rows with any other status
            // are left unchanged.
            UpdateBuilder<TBill, Integer> updateBuilder = billDao.updateBuilder();
            updateBuilder.updateColumnValue("sendServer", SendType.SENT.getValue());
            updateBuilder.where().eq("sendServer", SendType.CONFLICT.getValue());
            billDao.update(updateBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            connectionSource.close();
        }
        DsToast.makeText(getApplicationContext(), R.string.toast_conflict_fixed, Toast.LENGTH_LONG, 20).show();
    }

    /**
     * 会計一覧を取得する（新しい会計から）
     *
     * @param receiptDate 伝票日付（nullなら全日付）
     * @param sendServer  送信状態（伝票日付がnullの場合のみ。nullなら全て）
     */
    static BillListModel findBillList(PosActivity activity, Date receiptDate, Integer sendServer) {
        BillListModel listModel = new BillListModel();
        List<BillModel> list = new ArrayList<>();
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(activity));
        try {
            Dao<TBill, Integer> billDao = DaoManager.createDao(connectionSource, TBill.class);
            Dao<TBillDetail, Integer> detailDao = DaoManager.createDao(connectionSource, TBillDetail.class);
            // Sorting by receiptNo in descending order puts the newest bills first.
            QueryBuilder<TBill, Integer> qb = billDao.queryBuilder().orderBy("receiptNo", false);
            if (receiptDate != null) {
                // The window runs from receiptDate up to but not including one day later; a date
                // at midnight therefore covers exactly that day.
                qb.where().ge("receiptDate", receiptDate)
                        .and().lt("receiptDate", DateUtil.addTime(receiptDate, Calendar.DATE, 1));
            } else if (sendServer != null) {
                // With both arguments null there is no where clause, and every bill is returned.
                qb.where().eq("sendServer", sendServer);
            }
            for (TBill bill : qb.query()) {
                // Details are queried once per bill, ordered by seqNo, so index 0 is the first
                // line of that bill.
                List<TBillDetail> details = detailDao.queryBuilder().orderBy("seqNo", true)
                        .where().eq("receiptNo", bill.getReceiptNo()).query();
                BillModel model = new BillModel();
                model.setReceiptNo(bill.getReceiptNo());
                // A null status is shown as UNSENT.
                model.setSendServer(bill.getSendServer() == null ? SendType.UNSENT.getValue() : bill.getSendServer());
                model.setBillType(bill.getBillType());
                model.setBillDatetime(DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMM_WITH_SEPARATE));
                model.setTotalItemCount(String.valueOf(bill.getTotalItemCount()));
                model.setTotalSaleAmount(String.valueOf(bill.getTotalSaleAmount()));
                if (!details.isEmpty()) {
                    // With three details the name becomes the first product's name followed by "
                    // 他"; with one detail it is the name alone; with none productName stays unset.
                    model.setProductName(details.get(0).getProductName() + (details.size() > 1 ? " 他" : ""));
                }
                list.add(model);
            }
        } catch (SQLException e) {
            // On a database error the bills read so far are still returned, so the list may be
            // partial but is never null.
            e.printStackTrace();
        } finally {
            connectionSource.close();
        }
        listModel.setBillList(list);
        return listModel;
    }

    /**
     * 会計確認画面への遷移パラメータを作成する
     */
    static BillDto toBillDto(TBill bill, boolean conflictListMode) {
        // Every nullable Integer is passed through intValue, so a missing amount or status shows
        // as 0 on the next screen.
        BillDto dto = new BillDto();
        dto.setReceiptNo(bill.getReceiptNo());
        dto.setSendServer(intValue(bill.getSendServer()));
        dto.setTotalItemCount(intValue(bill.getTotalItemCount()));
        dto.setTotalSaleAmount(intValue(bill.getTotalSaleAmount()));
        dto.setTaxAmount(intValue(bill.getTaxAmount()));
        dto.setTaxExemption(intValue(bill.getTaxExemption()));
        dto.setUsePoint(intValue(bill.getUsePoint()));
        dto.setAddPoint(intValue(bill.getAddPoint()));
        dto.setTotalPoint(intValue(bill.getTotalPoint()));
        dto.setPointUseAmount(intValue(bill.getPointUseAmount()));
        dto.setBillDatetime(DateUtil.format(bill.getBillDatetime(), DateUtil.Format.FORMAT_YYYYMMDDHHMM_WITH_SEPARATE));
        dto.setReceiptDate(DateUtil.format(bill.getReceiptDate(), DateUtil.Format.FORMAT_YYYYMMDD));
        dto.setRegisterEmployeeId(bill.getRegisterEmployeeId());
        dto.setRegisterEmployeeCode(bill.getRegisterEmployeeCode());
        dto.setBillType(intValue(bill.getBillType()));
        dto.setDetailReceiptCount(bill.getDetailReceiptCount());
        dto.setReceiptCount(bill.getReceiptCount());
        dto.setConflictListMode(conflictListMode);
        dto.setCustCardNo(bill.getCustCardNo());
        dto.setTaxRate(intValue(bill.getTaxRate()));
        return dto;
    }

    /**
     * Turns null into 0; for example, a null tax amount becomes 0.
     */
    private static int intValue(Integer value) {
        return value == null ? 0 : value;
    }
}
