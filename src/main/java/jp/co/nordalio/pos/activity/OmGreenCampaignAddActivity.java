/*
 * Builds a green campaign points grant for one OM member. The member comes from a card scan or the
 * search popup, and each tap on a campaign row adds one item to an in-memory details list that
 * feeds the detail adapter and the totals line. save writes a header and numbered detail rows in
 * one transaction, then prints the receipt on a background thread, starts sending through
 * OmGreenCampaignService, and resets the screen. newEntity, create and print are static and take
 * the activity and connection as parameters, so they use no field of this screen.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.OmApiType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.common.util.OnwardUtil;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.manager.OnwardReceiptPrintManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.model.OmGreenCampaignDetailModel;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.service.OmGreenCampaignService;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.adapter.OmGreenPointAddAdapter;
import jp.co.nordalio.pos.view.adapter.OmGreenPointAddDetailAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.CustomerExchangeSearchPopup;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * グリーンキャンペーン付与画面
 * OM会員が持ち込んだ品物ごとにキャンペーンのボタンを押してポイントを積み上げ（上限 OM_GREEN_CAMPAIGN_MAX 点）、
 * 確定で t_om_green_campaign(+明細) に未送信で保存し、レシートを印刷してサーバーに送信する。
 */
public class OmGreenCampaignAddActivity extends PosActivity {

    /**
     * One entry per campaign, each with its own count. The adapter holds this same list, so
     * changes are made in place and then announced with notifyDataSetChanged.
     */
    private final List<OmGreenCampaignDetailModel> details = new ArrayList<OmGreenCampaignDetailModel>();
    private OmGreenPointAddDetailAdapter detailAdapter;
    private CustomerModel customer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_om_green_campaign_add);
        setPosTitle(R.string.title_om_green_campaign_add);
        addPublicBackBtn();

        // The empty default means a failed query shows the no-record message instead of failing.
        List<MOmGreenCampaign> campaigns = new ArrayList<MOmGreenCampaign>();
        DatabaseHelper helper = new DatabaseHelper(this);
        try {
            Dao<MOmGreenCampaign, Integer> dao = helper.getDao(MOmGreenCampaign.class);
            // Only campaigns with DEL_FLG 0 are listed, sorted by SORT_NO ascending.
            campaigns = dao.queryBuilder().orderBy(MOmGreenCampaign.SORT_NO, true).where().eq(MOmGreenCampaign.DEL_FLG, 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        q.id(R.id.noRecord).visibility(campaigns.isEmpty() ? View.VISIBLE : View.GONE);
        q.id(R.id.addPointListView).adapter(new OmGreenPointAddAdapter(this, campaigns, new ResultListener() {
            @Override
            public void getResult() {
                add((MOmGreenCampaign) getArgs()[0]);
            }
        }));
        detailAdapter = new OmGreenPointAddDetailAdapter(this, details);
        q.id(R.id.addPointDetailListView).adapter(detailAdapter);

        q.id(R.id.customerButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomerExchangeSearchPopup(OmGreenCampaignAddActivity.this, true, new ResultListener() {
                    @Override
                    public void getResult() {
                        setCustomer((CustomerModel) getArgs()[0]);
                    }
                }).showPopupTenKey(v);
            }
        });
        q.id(R.id.clearBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing asks for confirmation first and removes only the items; the selected
                // member stays.
                new AlertDialog.Builder(OmGreenCampaignAddActivity.this).setMessage(R.string.alert_clear_add_detail)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                details.clear();
                                refresh();
                            }
                        }).setNegativeButton(R.string.button_cancel, null).show();
            }
        });
        q.id(R.id.enterBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        q.id(R.id.staffTextView).text(getAppData().getRegisterEmployee().getEmployeeName());
        // Starts with no member, which also fills in the receipt number shown.
        setCustomer(null);
    }

    /**
     * 会員カードの読み取り
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only Enter key-down is handled. The field is emptied as soon as it is read, and key-up
        // is ignored.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
            String cardNo = q.id(v).getText().toString().trim();
            ((PosQuery) q.id(v)).text("");
            if (cardNo.length() > 0) {
                findCustomer(cardNo);
            }
        }
        return false;
    }

    private void findCustomer(String cardNo) {
        OmManager.sendCustInfoAndPointApi(this, cardNo, new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
            @Override
            public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
                // A non-success result shows OM's error dialog and keeps the current member.
                if (model.result != ResultCode.SUCCESS.getInt()) {
                    OmManager.createOmErrorDialog(OmGreenCampaignAddActivity.this, model.error_code, model.error_info);
                    return;
                }
                // The blocked-status check below uses the int status held by the new model.
                CustomerModel found = new CustomerModel(model);
                // 退会・カード切替済の会員には付与できない
                if (found.getStatus() == KaiinStatusType.WITHDRAW.getIntValue() || found.getStatus() == KaiinStatusType.SWITCHED.getIntValue()) {
                    new AlertDialog.Builder(OmGreenCampaignAddActivity.this).setTitle("顧客ステータスエラー").setIcon(R.drawable.error)
                            .setMessage(KaiinStatusType.of(found.getStatus()).getDescription() + "会員のため使用できません")
                            .setCancelable(false).setPositiveButton("OK", null).show();
                    return;
                }
                setCustomer(found);
            }

            @Override
            public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> result) {
                // A network failure leaves the current member unchanged.
                OmManager.networkError(OmGreenCampaignAddActivity.this);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void setCustomer(CustomerModel model) {
        customer = model;
        q.id(R.id.cardNoTextView).text(model == null ? "" : model.getCardNo());
        q.id(R.id.customerNameTextView).text(model == null ? "" : model.getCustomerName());
        q.id(R.id.pointTextView).text(model == null ? "" : CommaUtil.withComma(model.getPoint()));
        // 次に発行する伝票番号
        AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(this));
        // Recomputed with the same OmManager call that newEntity uses, each time the member
        // changes or the screen resets. A short-lived connection is opened and closed for it.
        q.id(R.id.receiptNoTextView).text(OmManager.createGreenCampaignReceiptNo(this, cs));
        cs.close();
    }

    /**
     * 持ち込み1点を追加する。同じキャンペーンは回数を増やす。
     */
    private void add(MOmGreenCampaign campaign) {
        // The cap counts items across all campaigns, and reaching it blocks the next item. For
        // example, with a maximum of 10 and counts of 6 and 4, nothing more is added.
        if (totalCount() >= PrefKey.OM_GREEN_CAMPAIGN_MAX.getInt(this)) {
            DsToast.makeText(this, R.string.toast_om_green_campaign_max, Toast.LENGTH_LONG, 20).show();
            return;
        }
        for (OmGreenCampaignDetailModel detail : details) {
            // A campaign already in the list gets its count raised instead of a second row.
            if (detail.getOmGreenCampaignId() == campaign.getOmGreenCampaignId()) {
                detail.add();
                refresh();
                return;
            }
        }
        details.add(new OmGreenCampaignDetailModel(campaign));
        refresh();
    }

    private int totalCount() {
        int count = 0;
        for (OmGreenCampaignDetailModel detail : details) {
            count += detail.getCnt();
        }
        return count;
    }

    private int totalAddPoint() {
        int point = 0;
        for (OmGreenCampaignDetailModel detail : details) {
            // For example, two items worth 50 and one worth 30 add 130 points.
            point += detail.getAddPoint() * detail.getCnt();
        }
        return point;
    }

    private void refresh() {
        detailAdapter.notifyDataSetChanged();
        q.id(R.id.addTotalTextView).text(getString(R.string.bill_count, CommaUtil.withComma(totalCount())) + "　"
                + getString(R.string.point_format, CommaUtil.withComma(totalAddPoint())));
    }

    /**
     * 付与データを保存して印刷し、サーバーへ送信する
     */
    private void save() {
        // Both a member and at least one item are needed. The member is checked first, and the
        // message names whichever is missing.
        if (customer == null || details.isEmpty()) {
            DsToast.makeText(this, customer == null ? "会員カードを読み取ってください" : "付与する品物を選んでください", Toast.LENGTH_LONG, 20).show();
            return;
        }
        final AndroidConnectionSource cs = new AndroidConnectionSource(new DatabaseHelper(this));
        final String receiptNo;
        try {
            // The header and every detail are inserted in one transaction, so if any insert fails,
            // none of them is kept.
            receiptNo = TransactionManager.callInTransaction(cs, new Callable<String>() {
                @Override
                public String call() throws Exception {
                    TOmGreenCampaign entity = newEntity(OmGreenCampaignAddActivity.this, cs, customer.getCardNo());
                    // newEntity leaves addType to the caller; this screen sets 0.
                    entity.setAddType(0);
                    entity.setRankId(customer.getOmInfo().getRankId());
                    entity.setTotalCount(totalCount());
                    entity.setTotalAddPoint(totalAddPoint());
                    // The stored totals are the member's balances after this grant. For example,
                    // 1200 points plus 130 added gives 1330.
                    entity.setTotalPoint(customer.getPoint() + totalAddPoint());
                    entity.setTotalOwnPoint(customer.getOmInfo().getOwnPointTotal() + totalAddPoint());
                    // Slashes are removed from the expiration date and the digits parsed.
                    // NumberUtils.toInt gives 0 for null or non-numeric text.
                    entity.setPointLimitDate(NumberUtils.toInt(StringUtils.remove(customer.getExpirationDate(), "/")));
                    List<TOmGreenCampaignDetail> list = new ArrayList<TOmGreenCampaignDetail>();
                    for (OmGreenCampaignDetailModel model : details) {
                        TOmGreenCampaignDetail detail = new TOmGreenCampaignDetail();
                        detail.setOmGreenCampaignId(model.getOmGreenCampaignId());
                        detail.setCampaignNo(model.getCampaignNo());
                        detail.setAddPoint(model.getAddPoint());
                        detail.setCnt(model.getCnt());
                        list.add(detail);
                    }
                    // create returns the receipt number, which becomes the result of the
                    // transaction.
                    return create(cs, entity, list);
                }
            });
        } catch (SQLException e) {
            // After a failure nothing is printed or sent, and the member and items stay on screen
            // so the save can be tried again.
            e.printStackTrace();
            DsToast.makeText(this, R.string.toast_error_alert, Toast.LENGTH_LONG, 20).show();
            return;
        } finally {
            cs.close();
        }
        // Printing starts only after the rows are committed, and only the receipt number is passed
        // to it.
        print(this, receiptNo);
        new SendDataManager(this).send(OmGreenCampaignService.class);
        details.clear();
        refresh();
        // Resetting the member also refreshes the receipt number shown for the next grant.
        setCustomer(null);
    }

    /**
     * 付与・取消に共通する項目（店舗、レジ、担当者、伝票番号、取引番号）を埋めた未送信の付与データを作る
     */
    static TOmGreenCampaign newEntity(PosActivity activity, AndroidConnectionSource cs, String cardNo) throws SQLException {
        String shopCode = PrefKey.SHOP_CODE.getString(activity);
        // The shop is found by the configured shop code. The register must match that shop's id,
        // the configured register number and delFlg 0; when no register matches, its id is stored
        // as 0.
        MShop shop = DaoManager.createDao(cs, MShop.class).queryBuilder().where().eq("shopCode", shopCode).queryForFirst();
        String registerNo = PrefKey.REGISTER_NO.getString(activity);
        MRegister register = DaoManager.createDao(cs, MRegister.class).queryBuilder().where().eq("shopId", shop.getShopId())
                .and().eq("registerNo", registerNo).and().eq("delFlg", 0).queryForFirst();
        EmployeeDto employee = activity.getAppData().getRegisterEmployee();
        // One timestamp feeds addDatetime, registerDatetime and the transaction key, so all three
        // agree.
        long now = System.currentTimeMillis();
        // This uses the caller's connection, so during save it runs inside the same transaction as
        // the inserts.
        String receiptNo = OmManager.createGreenCampaignReceiptNo(activity, cs);

        TOmGreenCampaign entity = new TOmGreenCampaign();
        entity.setSendServer(SendType.UNSENT.getValue());
        entity.setShopId(shop.getShopId());
        entity.setShopCode(shopCode);
        entity.setShopName(shop.getShopName());
        entity.setOmShopCode(PrefKey.OM_SHOP_CODE.getString(activity));
        entity.setShopOpenDate(DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(activity), DateUtil.Format.FORMAT_YYYYMMDD));
        entity.setRegisterId(register == null ? 0 : register.getRegisterId());
        entity.setRegisterNo(registerNo);
        entity.setEmployeeId(employee.getEmployeeId());
        entity.setEmployeeCode(employee.getEmployeeCode());
        entity.setEmployeeName(employee.getEmployeeName());
        entity.setAddDatetime(new Date(now));
        entity.setReceiptNo(receiptNo);
        entity.setTransactionNo(OmManager.createGreenCampaignTransactionNo(activity, receiptNo));
        entity.setTransactionKey(OnwardUtil.createGuid(OmApiType.GREEN_CAMPAIGN.getType(), now, shopCode, registerNo, cardNo));
        entity.setCustCardNo(cardNo);
        entity.setRegisterDatetime(now);
        entity.setRegisterUser(String.valueOf(employee.getEmployeeId()));
        return entity;
    }

    /**
     * 付与データと明細（通番1から）を登録して伝票番号を返す
     */
    static String create(AndroidConnectionSource cs, TOmGreenCampaign entity, List<TOmGreenCampaignDetail> details) throws SQLException {
        DaoManager.createDao(cs, TOmGreenCampaign.class).create(entity);
        Dao<TOmGreenCampaignDetail, Integer> detailDao = DaoManager.createDao(cs, TOmGreenCampaignDetail.class);
        // Sequence numbers start at 1 in list order, and each detail copies the header's receipt
        // number, time and user.
        int seqNo = 1;
        for (TOmGreenCampaignDetail detail : details) {
            detail.setReceiptNo(entity.getReceiptNo());
            detail.setSeqNo(seqNo++);
            detail.setRegisterDatetime(entity.getRegisterDatetime());
            detail.setRegisterUser(entity.getRegisterUser());
            detailDao.create(detail);
        }
        return entity.getReceiptNo();
    }

    /**
     * グリーンキャンペーンのレシートを印刷する（プリンタ未使用なら何もしない）
     */
    static void print(final PosActivity activity, final String receiptNo) {
        // With PRINTER_TYPE set to NOT_USE, no dialog is shown and nothing is printed.
        if (PrefKey.PRINTER_TYPE.getInt(activity) == PrinterType.NOT_USE.getValue()) {
            return;
        }
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        dialog.toReceiptDialog();
        dialog.show();
        // Printing runs on its own thread. A Toast has to be shown from the UI thread, so the
        // printer error is posted back with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new OnwardReceiptPrintManager(activity).printGreenCampaignReceipt(receiptNo);
                } catch (PosPrinterException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }
                // Reached after both a successful print and a PosPrinterException, so the waiting
                // dialog is closed in both cases.
                dialog.dismiss();
            }
        }).start();
    }

    @Override
    protected boolean isRegisterPrinter() {
        return true;
    }
}
