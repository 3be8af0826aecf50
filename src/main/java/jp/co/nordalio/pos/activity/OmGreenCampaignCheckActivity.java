/*
 * Lists green campaign grant rows and lets the user reprint or cancel a receipt, either by
 * selecting a row or by scanning the receipt barcode. showList loads every row by descending
 * receipt number and marks a row canceled when another row names it as its related receipt. A
 * cancel goes through cancel, which checks the receipt and asks for confirmation, then calls the
 * point API for the member's current points. saveCancel then writes a cancel row and copied
 * details in one transaction, prints, queues sending and reloads the list. The adapter and the
 * selection are shared by the click handlers, and each reload clears the selection.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceResultJsonModel;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.OmGreenCampaignCheckModel;
import jp.co.nordalio.pos.service.OmGreenCampaignService;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.OmGreenCampaignAdapter;

/**
 * グリーンキャンペーン明細画面
 * 付与・取消の履歴を新しい順に表示し、選んだレシートの再発行と取消（OmManager.checkGreenReceipt の条件）を行う。
 * レシートのバーコードを読み取っても取消できる。
 */
public class OmGreenCampaignCheckActivity extends PosActivity {

    /** 取消データの付与区分 */
    private static final int CANCEL_TYPE = 2;

    /**
     * Replaced on every showList call, so positions from a click always index the list currently
     * shown.
     */
    private OmGreenCampaignAdapter adapter;
    /**
     * Row last tapped; both buttons ignore taps while this is null, which is the case after every
     * reload.
     */
    private OmGreenCampaignCheckModel selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_om_green_campaign_check);
        setPosTitle(R.string.title_om_green_campaign_detail);
        addPublicBackBtn();

        q.id(R.id.greenCampaignList).itemClicked(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selected = adapter.getItem(position);
                // Marks the position in the adapter, and notifyDataSetChanged redraws the rows so
                // the highlight moves.
                adapter.select(position);
                adapter.notifyDataSetChanged();
            }
        });
        q.id(R.id.outputReceiptBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected != null) {
                    OmGreenCampaignAddActivity.print(OmGreenCampaignCheckActivity.this, selected.getReceiptNo());
                }
            }
        });
        q.id(R.id.cancelBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model's cancelable flag is not consulted here; whether the receipt may be
                // canceled is decided by checkGreenReceipt inside cancel.
                if (selected != null) {
                    cancel(selected.getReceiptNo());
                }
            }
        });
        showList();
    }

    /**
     * レシートのバーコード読み取りで取消
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key-down is handled, so a scanner ending its code with Enter triggers
        // exactly one cancel attempt.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String code = q.id(v).getText().toString().trim();
            ((PosQuery) q.id(v)).text("");
            if (code.length() > 0) {
                cancel(code);
            }
        }
        // Returning false leaves the key event unconsumed.
        return false;
    }

    private void showList() {
        List<OmGreenCampaignCheckModel> list = new ArrayList<OmGreenCampaignCheckModel>();
        try {
            Dao<TOmGreenCampaign, Integer> dao = new DatabaseHelper(this).getDao(TOmGreenCampaign.class);
            List<TOmGreenCampaign> rows = dao.queryBuilder().orderBy(TOmGreenCampaign.RECEIPT_NO, false).query();
            // First pass: a receipt number named as related by any row is taken as canceled; for
            // example, row B with related receipt A marks A as canceled.
            Set<String> canceled = new HashSet<String>();
            for (TOmGreenCampaign row : rows) {
                if (row.getRelatedReceiptNo() != null) {
                    canceled.add(row.getRelatedReceiptNo());
                }
            }
            for (TOmGreenCampaign row : rows) {
                OmGreenCampaignCheckModel model = new OmGreenCampaignCheckModel(row);
                model.setCanceled(canceled.contains(row.getReceiptNo()));
                // A row can be canceled only if it is not already canceled and its adjustment
                // value is not 1.
                model.setCancelable(!model.isCanceled() && row.getAdjustment() != 1);
                list.add(model);
            }
        } catch (SQLException e) {
            // On a query error the list keeps whatever models were added before it, and an empty
            // list shows the no-record view.
            e.printStackTrace();
        }
        // The new adapter holds new model objects, so the old selection is dropped.
        selected = null;
        adapter = new OmGreenCampaignAdapter(this, list);
        q.id(R.id.greenCampaignList).adapter(adapter);
        q.id(R.id.noRecord).visibility(list.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 取消できるレシートなら確認のうえ、会員の現在ポイントを取得して取消データを作る
     */
    private void cancel(final String receiptNo) {
        // Nothing further happens when the receipt fails this check.
        if (!OmManager.checkGreenReceipt(this, receiptNo)) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.button_cancellation).setMessage("レシートNO." + receiptNo + " の付与を取り消します")
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The original row is read only after the user confirms, and the row's
                        // card number is what the point API is queried with.
                        final TOmGreenCampaign original = find(receiptNo);
                        OmManager.sendCurrentPointApi(OmGreenCampaignCheckActivity.this, original.getCustCardNo(),
                                new ApiResultListener<OmPointReferenceResultJsonModel>() {
                            @Override
                            public void onSuccess(OmPointReferenceResultJsonModel model) {
                                // A non-success result shows the API's error code and info, and
                                // nothing is saved.
                                if (model.result != ResultCode.SUCCESS.getInt()) {
                                    OmManager.createOmErrorDialog(OmGreenCampaignCheckActivity.this, model.error_code, model.error_info);
                                    return;
                                }
                                saveCancel(original, model);
                            }

                            @Override
                            public void onFailed(ApiResultModel<OmPointReferenceResultJsonModel> result) {
                                // On a network failure no cancel row is written.
                                OmManager.networkError(OmGreenCampaignCheckActivity.this);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }).setNegativeButton(R.string.button_cancel, null).show();
    }

    private TOmGreenCampaign find(String receiptNo) {
        try {
            return new DatabaseHelper(this).getDao(TOmGreenCampaign.class).queryBuilder()
                    .where().eq(TOmGreenCampaign.RECEIPT_NO, receiptNo).queryForFirst();
        } catch (SQLException e) {
            // A database error is rethrown unchecked, so it escapes the dialog click handler
            // instead of being reported on screen.
            throw new RuntimeException(e);
        }
    }

    /**
     * 元の付与と同じ明細・ポイントで取消データ（関連伝票番号に元の伝票番号）を保存し、印刷・送信する
     */
    private void saveCancel(final TOmGreenCampaign original, final OmPointReferenceResultJsonModel point) {
        // One connection source serves newEntity, the detail query and create, so all writes
        // commit or roll back together; it is closed in finally on both paths.
        final AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(this));
        String receiptNo;
        try {
            receiptNo = TransactionManager.callInTransaction(cs, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    TOmGreenCampaign entity = OmGreenCampaignAddActivity.newEntity(OmGreenCampaignCheckActivity.this, cs, original.getCustCardNo());
                    entity.setAddType(CANCEL_TYPE);
                    entity.setRelatedReceiptNo(original.getReceiptNo());
                    entity.setRankId(original.getRankId());
                    entity.setTotalCount(original.getTotalCount());
                    entity.setTotalAddPoint(original.getTotalAddPoint());
                    // Both balances are the API's current values minus the original grant; for
                    // example, total_point 500 and an original grant of 30 record 470.
                    entity.setTotalPoint(point.total_point - original.getTotalAddPoint());
                    entity.setTotalOwnPoint(point.own_point_total - original.getTotalAddPoint());
                    entity.setPointLimitDate(original.getPointLimitDate());
                    List<TOmGreenCampaignDetail> details = DaoManager.createDao(cs, TOmGreenCampaignDetail.class).queryBuilder()
                            .orderBy(TOmGreenCampaignDetail.SEQ_NO, true).where().eq(TOmGreenCampaignDetail.RECEIPT_NO, original.getReceiptNo()).query();
                    for (TOmGreenCampaignDetail detail : details) {
                        // Ids are cleared so the copied detail objects carry no id of the original
                        // rows when handed to create.
                        detail.setId(null);
                    }
                    // The string create returns becomes receiptNo, which is the receipt printed
                    // below.
                    return OmGreenCampaignAddActivity.create(cs, entity, details);
                }
            });
        } catch (SQLException e) {
            e.printStackTrace();
            // callInTransaction rolls back on the exception, so nothing is printed or sent and the
            // list is not reloaded.
            DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG, 20).show();
            return;
        } finally {
            cs.close();
        }
        // Runs only after commit: prints the cancel receipt, starts sending through
        // OmGreenCampaignService, and reloads so the original shows as canceled.
        OmGreenCampaignAddActivity.print(this, receiptNo);
        new SendDataManager(this).send(OmGreenCampaignService.class);
        showList();
    }

    /**
     * Returns true for the PosActivity hook; this screen prints through
     * OmGreenCampaignAddActivity.print.
     */
    @Override
    protected boolean isRegisterPrinter() {
        return true;
    }
}
