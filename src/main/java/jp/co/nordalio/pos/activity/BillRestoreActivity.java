/*
 * Lets an operator choose one of the current shop's active registers and a start date no later
 * than today, then hands both to the master update screen for a bill restore. register starts as
 * the register named in preferences and can be replaced from a dialog; fromDate starts at the
 * current time and can be changed with a date picker. OK continues only when a register is set. It
 * then stores the register id and the range from fromDate to today, both in yyyyMMdd, in the app
 * data and moves to MasterUpdateProgressActivity.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.manager.RegisterManager;
import jp.co.nordalio.pos.view.DsToast;

/**
 * 会計情報復元画面。レジと取得開始日を選び、その日から当日までの会計データをサーバーから復元する。
 */
public class BillRestoreActivity extends PosActivity {

    /** 復元するレジ */
    private MRegister register;

    /** 取得開始日 */
    private Date fromDate = new Date();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_restore, HeaderMode.BACK_AND_LOGOFF);
        setPosTitle(R.string.title_bill_restore);

        final String shopCode = PrefKey.SHOP_CODE.getString(this);
        q.id(R.id.storeCodeTextView).text(shopCode);
        // A lookup that throws leaves register null, so the field shows empty and the OK button
        // refuses to continue.
        try {
            register = new RegisterManager(this).findRegister(shopCode, PrefKey.REGISTER_NO.getString(this));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        q.id(R.id.registerNoTextView).text(register != null ? register.getRegisterNo() : "");
        q.id(R.id.datePicker).text(DateUtil.format(fromDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));

        // 店舗のレジから選択
        q.id(R.id.registerNoTextView).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registers are queried again each time the dialog opens, so the choices follow
                // the current master data.
                final List<MRegister> registers = findShopRegisters(shopCode);
                // The names array follows the list order, so the index the dialog returns maps
                // straight back to the same MRegister.
                String[] names = new String[registers.size()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = registers.get(i).getRegisterNo();
                }
                new AlertDialog.Builder(BillRestoreActivity.this)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                register = registers.get(which);
                                q.id(R.id.registerNoTextView).text(register.getRegisterNo());
                            }
                        }).show();
            }
        });

        q.id(R.id.datePicker).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the date already chosen.
                Calendar calendar = DateUtil.toCalendar(fromDate);
                new DatePickerDialog(BillRestoreActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar selected = Calendar.getInstance();
                        // clear() drops the time fields, so the selection is midnight of the
                        // chosen day; today therefore passes the check below, and tomorrow fails
                        // it.
                        selected.clear();
                        selected.set(year, monthOfYear, dayOfMonth);
                        // 当日より後の日は選択できない
                        if (selected.getTime().after(new Date())) {
                            DsToast.makeText(BillRestoreActivity.this, R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20).show();
                            return;
                        }
                        // fromDate changes only for a valid date; a rejected pick keeps the
                        // earlier value.
                        fromDate = selected.getTime();
                        q.id(R.id.datePicker).text(DateUtil.format(fromDate, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();
            }
        });

        q.id(R.id.okBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a register there is nothing to restore, so the user is told and nothing
                // further happens.
                if (register == null) {
                    DsToast.makeText(BillRestoreActivity.this, R.string.toast_no_shopORregister_error, Toast.LENGTH_LONG, 20).show();
                    return;
                }
                new AlertDialog.Builder(BillRestoreActivity.this)
                        .setMessage(R.string.start_bill_data_fetch)
                        .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 管理者ログイン中のマスタ更新は、この条件で会計データを取得する
                                getAppData().setRegisterId(register.getRegisterId());
                                // The end of the range is the day OK is confirmed, not the day the
                                // screen was opened.
                                getAppData().setRestoreFromDate(DateUtil.format(fromDate, DateUtil.Format.FORMAT_YYYYMMDD));
                                getAppData().setRestoreToDate(DateUtil.format(new Date(), DateUtil.Format.FORMAT_YYYYMMDD));
                                // The stored register id and range are what the next screen reads
                                // from the app data.
                                next(MasterUpdateProgressActivity.class);
                            }
                        })
                        .setNegativeButton(R.string.button_cancel, null)
                        .show();
            }
        });
    }

    /**
     * 店舗の有効なレジ一覧
     */
    private List<MRegister> findShopRegisters(String shopCode) {
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));
        try {
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            // Only a shop that is not flagged as deleted is found; if several match, the first row
            // is used.
            MShop shop = shopDao.queryBuilder().where().eq("shopCode", shopCode).and().eq("delFlg", 0).queryForFirst();
            if (shop == null) {
                // An unknown shop code gives an empty list, so the dialog opens with no choices.
                return new ArrayList<>();
            }
            Dao<MRegister, Integer> registerDao = DaoManager.createDao(connectionSource, MRegister.class);
            // Returns the shop's non-deleted registers in ascending registerNo order.
            return registerDao.queryBuilder().orderBy("registerNo", true)
                    .where().eq("shopId", shop.getShopId()).and().eq("delFlg", 0).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // Database errors also give an empty list, after the stack trace is printed.
            return new ArrayList<>();
        } finally {
            connectionSource.close();
        }
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }
}
