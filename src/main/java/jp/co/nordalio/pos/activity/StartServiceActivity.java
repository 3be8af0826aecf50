/*
 * Runs the register-opening screen: it shows the shop and register, and collects a password,
 * employee code, change float and business date through an on-screen ten-key whose digits go to
 * whichever field viewId names. On Enter the employee login is checked and the VersionCheckService
 * is bound; once connected, the service is handed this activity and its version check runs, and
 * checkVersion then either runs startService or downloads a newer APK. startService records the
 * opening (change cash, opening row, tax rate, config value), sends data and moves to
 * MasterUpdateProgressActivity, so an employee must already be loaded when it runs. An APK
 * download is tracked by a loader, a broadcast receiver and a progress dialog fragment that share
 * static dialog fields, and ends by launching the package installer. init clears the receiver,
 * dialog and connection references on stop and after any activity result.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.PrefActionDto;
import jp.co.nordalio.pos.activity.dto.StartServiceDto;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.RegisterMoneyStateType;
import jp.co.nordalio.pos.common.constant.SendType;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.TenKeyEnterListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenKeyOthersListener;
import jp.co.nordalio.pos.common.model.ApkUpdateJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCalcPointResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerCodeReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPhoneReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmGrantPointResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmTransactionInfoResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmUsePointResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.entity.MConfig;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.MSalesTax;
import jp.co.nordalio.pos.entity.MShop;
import jp.co.nordalio.pos.entity.TStartService;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.manager.RegisterManager;
import jp.co.nordalio.pos.manager.RegisterMoneyManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.PrinterConnectionHelper;
import jp.co.nordalio.pos.printer.PrinterType;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.service.ApkDownloadLoader;
import jp.co.nordalio.pos.service.VersionCheckService;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;

/**
 * 開局処理.
 */
public class StartServiceActivity extends PosActivity implements LoaderManager.LoaderCallbacks<File> {
    /** インテント */
    private IntentFilter intentFilter;
    /** ブロードキャスターレシーバー */
    private DownloadProgressBroadcastReceiver receiver;
    /** アップデートバージョンのフラグ */
    private boolean checkUpdateFlg;
    /** バージョンチェックサービス */
    private VersionCheckService vcService;
    /** ダウンロードプログレスのダイアログフラグメント */
    private static DownloadDialogFragment dialog;
    /** プログレスダイアログ */
    private static ProgressDialog progressDialog;
    /** サービス接続 */
    private ServiceConnection connection;
    /** 従業員マネージャー */
    private EmployeeManager employeeManager;
    /**
     * Id of the field the ten-key currently edits; -1 means none, and the number, clear and
     * backspace handlers then ignore key presses. setEvent starts it at the password field.
     */
    int viewId = -1;
    /**
     * Employee code captured at Enter or by onKey; when the employee is loaded, it is what the
     * change screen DTO carries instead of the field text.
     */
    String input = "";
    /**
     * Only assigned in setEvent when a printer type is configured; onStart uses it under that same
     * condition to test the connection.
     */
    PosPrinter printer;
    PrinterConnectionHelper printerConnectionHelper;
    /** Datepickerをクリック連打防止フラグ */
    private boolean datePickerEnable = true;
    /** レジ未登録フラグ */
    private boolean registerNotFound;
    /**
     * Comma-formatted total last produced by the ten-thousand key. While it is non-empty, digit
     * keys only fill the part below 10,000 instead of appending; clear and backspace reset it to
     * empty.
     */
    private String tenThousandTickets = "";
    /** 時間制限トースト */
    protected Toast limetedToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_service);
        // 初期化処理
        init();
        // ランタイムパーミッション機能対応
        requestRuntimePermission();
        setPosTitle(R.string.start_title);
        // When startServiceCheck returns true the input screen is never wired and StartupActivity
        // opens straight away.
        if (!startServiceCheck()) {
            setEvent();
        } else {
            next(StartupActivity.class);
        }
    }

    /**
     * 初期表示設定.
     */
    private void setEvent() {
        // プリンタ切り替え処理
        //プリンタなし以外
        if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {
            //プリンタ設定失敗時OBJECTで作ったデータをもう一度使うことがあるためクリアする。
            if (getAppData().getPosPrinter() != null) {
                // Both close calls are needed before the reference is dropped; a
                // PosPrinterException is only logged, and the reference is nulled either way.
                try {
                    getAppData().getPosPrinter().close();
                    getAppData().getPosPrinter().objClose();
                } catch (PosPrinterException e1) {
                    e1.printStackTrace();
                }
            }
            getAppData().setPosPrinter(null);

            if (getAppData().getPosPrinter() == null) {
                if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {

                    // A fresh helper is built for the configured type each time setEvent runs, so
                    // printer reflects the current preference.
                    printerConnectionHelper = new PrinterConnectionHelper(this, PrinterType.of(PrefKey.PRINTER_TYPE.getInt(this)));
                    printer = printerConnectionHelper.getPosPrinter();

                }
            }
        }
        // テンキー
        CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, R.id.controlBtnLayout);
        this.addView(R.id.controlBtnLayout, tenKeyManager.getView());
        // 終了ボタン
        addExitBtn();
        // The helper is opened only to read the shop name and is closed in finally whether or not
        // the query fails.
        DatabaseHelper helper = new DatabaseHelper(this);
        try {
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(helper);
            Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
            Where<MShop, Integer> where = shopDao.queryBuilder().where();
            where.eq("shopCode", PrefKey.SHOP_CODE.getString(this)).and()
                    .eq("delFlg", 0);
            // クエリー実行
            List<MShop> shopList = shopDao.query(where.prepare());
            // With no active shop row for the stored shop code the name shows empty, while code
            // and register number still come from preferences.
            String shopName = shopList.isEmpty() ? "" : shopList.get(0).getShopName();
            String shopCode = PrefKey.SHOP_CODE.getString(this);
            String registerNo = PrefKey.REGISTER_NO.getString(this);
            // 20文字を超える場合 末尾を「...」にする
            if(shopName.length() > 20 ) {
                // A 25-character name is cut to its first 20 characters plus "...", 23 characters
                // in all.
                shopName = shopName.substring(0, 20) + "...";
            }
            q.id(R.id.shopName).text(shopName);
            q.id(R.id.shopCode).text(shopCode);
            q.id(R.id.registerNo).text(registerNo);
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar months are zero-based, hence the +1; the text is unpadded year/month/day, the
        // same shape getCurrentDate and the date picker produce, so startService can compare them
        // as plain strings.
        q.id(R.id.datePicker).text(year + "/" + (month + 1) + "/" + day);

        q.id(R.id.changeSum).getView().setBackgroundResource(R.drawable.tap_area_color);
        q.id(R.id.passText).getView().setBackgroundResource(R.drawable.tap_area_color);
        q.id(R.id.datePicker).getView().setBackgroundResource(R.drawable.tap_area_color);
        q.id(R.id.employee).getView().setBackgroundResource(R.drawable.tap_area_color);

        // The password field holds ten-key focus from the start, matching the bind call below.
        viewId = R.id.passText;

        tenKeyManager.bind(q.id(R.id.passText).getTextView().getId());
        // The change amount starts at "0", which the Enter handler rejects, so an amount must be
        // entered or restored before opening.
        int change = 0;
        q.id(R.id.changeSum).text(String.valueOf(change));

        employeeManager = new EmployeeManager(this, R.id.employee);


        // Returning from the change screen restores every field from the DTO and reloads the
        // employee, so Enter works without retyping the code.
        if (getTransitionDto(StartServiceDto.class) != null) {
            int changeSum = getTransitionDto(StartServiceDto.class).getChangeSum();
            String date = getTransitionDto(StartServiceDto.class).getDate();
            String employee = getTransitionDto(StartServiceDto.class).getEmployee();
            String pass = getTransitionDto(StartServiceDto.class).getPass();
            // The DTO holds the amount as an int; it is shown comma-formatted, as the ten-key
            // handlers expect.
            q.id(R.id.changeSum).text(CommaUtil.withComma(changeSum));
            q.id(R.id.datePicker).text(date);
            q.id(R.id.employee).text(employee);
            q.id(R.id.passText).text(pass);
            input = employee;
            employeeManager.loadEmployee(employee);
        }

        //おつり設定ボタンが押された時の処理
        q.id(R.id.changeButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Current field values are packed into a DTO so they survive the trip to the
                // change screen and are restored by the block above.
                StartServiceDto startServiceDto = new StartServiceDto();
                startServiceDto.setDate(q.id(R.id.datePicker).getText().toString());

                if (employeeManager.isLoadedEmployee()) {
                    startServiceDto.setEmployee(input);
                } else {
                    startServiceDto.setEmployee(q.id(R.id.employee).getText().toString());
                }

                startServiceDto.setPass(q.id(R.id.passText).getText().toString());
                next(StartServiceChangeActivity.class, startServiceDto);
            }
        });

        // テンキー Enterを押したときの処理
        tenKeyManager.bind(new TenKeyEnterListener() {
            @Override
            public void onEnter() {

                // 従業員データ読込
                input = q.id(R.id.employee).getText().toString();
                // Each failure branch below cancels the previous toast, shows a new one and
                // unloads the employee, so a failed Enter always leaves no employee loaded.
                employeeManager.loadEmployee(input);
                if (!employeeManager.isLoadedEmployee()) {
                    // 存在する従業員コードを入力してください。
                    toastCancel();
                    limetedToast = DsToast.makeText(
                            StartServiceActivity.this,
                            R.string.toast_employeeCodeORpass_error,
                            Toast.LENGTH_LONG, 20);
                    limetedToast.show();
                    employeeManager.deleteEmployee(); ;
                } else {
                    // 従業員ログイン検証
                    String password = q.id(R.id.passText).getText().toString();
                    if (!employeeManager.validLogin(password)) {
                        // 存在する従業員コードを入力してください。
                        toastCancel();
                        limetedToast = DsToast.makeText(
                                StartServiceActivity.this,
                                R.string.toast_employeeCodeORpass_error,
                                Toast.LENGTH_LONG, 20);
                        limetedToast.show();
                        employeeManager.deleteEmployee(); ;
                    } else if (q.id(R.id.changeSum).getText().toString().equals("0")) {
                        // 額が 0の場合はエラー
                        toastCancel();
                        limetedToast = DsToast.makeText(
                                StartServiceActivity.this,
                                R.string.toast_input_change_error,
                                Toast.LENGTH_LONG, 20);
                        limetedToast.show();
                        employeeManager.deleteEmployee(); ;
                    } else if (StringUtils.equals(DateUtil.format(System.currentTimeMillis(), DateUtil.Format.FORMAT_YYYYMMDD), "19700101")) {
                        AlertDialog dialog = new AlertDialog.Builder(StartServiceActivity.this)
                                .setTitle(R.string.alert_warning_system_time_title)
                                .setMessage(R.string.alert_warning_system_time)
                                .setIcon(R.drawable.alert)
                                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // サービス接続
                                        newServiceConnection();
                                        // バインド
                                        StartServiceActivity.this
                                                .bindService(new Intent(StartServiceActivity.this,
                                                                VersionCheckService.class),
                                                        connection, Context.BIND_AUTO_CREATE);
                                    }
                                })
                                .setNegativeButton(R.string.button_cancel, null)
                                .create();
                        dialog.show();

                    } else if (connection == null) {
                        // サービス接続
                        newServiceConnection();
                        // バインド
                        StartServiceActivity.this
                                .bindService(new Intent(StartServiceActivity.this,
                                                VersionCheckService.class),
                                        connection, Context.BIND_AUTO_CREATE);
                    }
                }
            }

            @Override
            public void dispose() {
            }
        });

        // DatePiacker をクリックしたときの処理
        q.id(R.id.datePicker).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag blocks a second picker for 300 ms, so a double tap opens only one
                // dialog.
                if( datePickerEnable ){
                    datePickerEnable = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            datePickerEnable = true;
                        }

                    }, 300);

                    datePicker();
                }

            }
        });

        // テキストボックス フォーカス 指定テキストボックスのみテンキー入力可
        //終了キーはいつでも使える
        // パスワード
        q.id(R.id.passText).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The previously focused field gets the default tap background again before focus
                // moves.
                if (viewId != -1) {
                    q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                }
                viewId = R.id.passText;
                // Binding the tapped view makes the ten-key write to this field from now on.
                tenKeyManager.bind(v.getId());
            }
        });

        // おつり
        q.id(R.id.changeSum).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewId != -1) {
                    q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                }
                viewId = R.id.changeSum;
                tenKeyManager.bind(v.getId());
            }
        });

        // 担当者
        q.id(R.id.employee).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewId != -1) {
                    q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                }
                viewId = R.id.employee;
                tenKeyManager.bind(v.getId());
            }
        });

        // テンキー 数字を押したときの処理
        tenKeyManager.bind(new TenKeyNumberListener() {

            @Override
            public void onNumber(int no) {
                if (viewId != -1) {
                    String value = "";
                    if (viewId == R.id.changeSum) {
                        // Commas and one leading zero are stripped, so "0" becomes "" and pressing
                        // 5 shows 5 instead of 05.
                        value = CommaUtil.removeComma(q.id(viewId).getText().toString().replaceAll("^0", ""));
                        if (!tenThousandTickets.equals("")) {
                            // The digit is appended to the remainder below 10,000 and added to the
                            // ten-thousand total: with tickets "20,000" and field "20,000",
                            // pressing 5 gives 20000 + 5 = 20,005, then 3 gives 20000 + 53 =
                            // 20,053. Once the remainder has four digits, e.g. 25,312, further
                            // digits change nothing.
                            int valueInt = Integer.valueOf(value) % 10000;
                            if (String.valueOf(valueInt).length() < 4) {
                                value = String
                                        .valueOf(CommaUtil.intValue(tenThousandTickets) + Integer.valueOf(String.valueOf(valueInt) + String.valueOf(no)));
                            }
                        } else {
                            // Without a ten-thousand total the amount takes at most 8 digits, so
                            // the largest value is 99,999,999.
                            if (value.length() >= 8) {
                                return;
                            }
                            value = CommaUtil.removeComma(q.id(viewId).getText().toString().replaceAll("^0", "")) + String.valueOf(no);
                        }
                        value = CommaUtil.withComma(value);
                    } else if (viewId == R.id.employee) {
                        value = q.id(viewId).getText().toString() + String.valueOf(no);
                        // The employee code may not be longer than the configured digit count; a
                        // key press past it is ignored.
                        if (value.length() > PrefKey.EMPLOYEE_CODE_DIGITS.getInt(StartServiceActivity.this)) {
                            return;
                        }
                    } else {
                        value = q.id(viewId).getText().toString() + String.valueOf(no);
                        // The password length is capped by the password_max resource.
                        if (value.length() > getResources().getInteger(R.integer.password_max)) {
                            return;
                        }
                    }
                    q.id(viewId).text(value);
                }
            }

            @Override
            public void onZero() {
                // The double-zero key enters two zeros, each through onNumber's limits, so the
                // second can be refused when the first reaches the cap.
                this.onNumber(0);
                this.onNumber(0);
            }

            @Override
            public void dispose() {
            }
        });

        // その他のボタン　クリアとバックスペース
        tenKeyManager.bind(new TenKeyOthersListener() {

            @Override
            public void onClear() {
                if (viewId != -1) {

                    if (viewId == R.id.changeSum) {
                        // Clearing the amount returns it to "0" and forgets the ten-thousand
                        // total, so digits append normally again.
                        q.id(viewId).text("0");
                        tenThousandTickets = "";
                    } else {
                        if (viewId == R.id.employee
                                && employeeManager.isLoadedEmployee()) {
                            // Clearing the employee field also unloads the employee, so a new code
                            // can be typed and loaded.
                            employeeManager.deleteEmployee();
                        }
                        q.id(viewId).text("");
                    }

                }
            }

            @Override
            //テンキー画面のバックスペースが押された時の処理
            public void onBackSpace() {
                if ((viewId != -1)) {
                    // Once an employee is loaded, backspace leaves the employee field as it is;
                    // only clear unlocks it.
                    if (viewId == R.id.employee && employeeManager.isLoadedEmployee()) {
                        // 担当者入力済み
                        return;
                    } else {
                        String text = "";
                        if (viewId == R.id.changeSum) {
                            // Commas are removed before dropping the last digit: "1,234" becomes
                            // "123", and "1,000" becomes "100".
                            text = CommaUtil.removeComma(q.id(viewId).getText().toString());
                        } else {
                            text = q.id(viewId).getText().toString();
                        }
                        if (!StringUtils.isEmpty(text)) {
                            String newText = text.substring(0, text.length() - 1);
                            if (viewId == R.id.changeSum) {
                                // changeSumが空になった場合は0にする
                                if (newText.equals("")) {
                                    // An amount emptied by backspace shows "0", which Enter treats
                                    // as not entered.
                                    newText = "0";
                                } else {
                                    newText = CommaUtil.withComma(newText);
                                }
                            }
                            q.id(viewId).text(newText);
                            // Any backspace on a non-empty field forgets the ten-thousand total.
                            tenThousandTickets = "";
                        }
                    }
                }
            }

            @Override
            public void onPersent() {
                // テンキー画面の「前回指定」ボタンが押された時の処理
                String pot = q.id(viewId).getText().toString();
                // The field text is passed on as a selector: "1" to "7" post a request to the
                // server API and toast the returned JSON; any other text does nothing.
                test(pot);
            }

            @Override
            //一万円券入力の時の処理
            public void onThousand() {
                // With the password and employee fields excluded, this only ever acts on the
                // change amount.
                if (viewId != R.id.employee && viewId != R.id.passText) {
                    // 担当者入力以外
                    if (q.id(viewId).getText().equals("")) {
                        // changeSum未入力
                        int value = 10000;
                        q.id(viewId).text(CommaUtil.withComma(value));
                        tenThousandTickets = CommaUtil.withComma(value);
                    } else {
                        // A multiple of 10,000, including "0", grows by 10,000: "0" becomes 10,000
                        // and "20,000" becomes 30,000.
                        if (CommaUtil.intValue(q.id(viewId).getText()) % 10000 == 0) {
                            int value = CommaUtil.intValue(q.id(viewId).getText()) + 10000;
                            // A 9-digit result, 100,000,000 or more, is refused and the field
                            // stays unchanged.
                            if (String.valueOf(value).length() != 9) {
                                q.id(viewId).text(CommaUtil.withComma(value));
                                tenThousandTickets = CommaUtil.withComma(value);
                            }
                        } else {
                            // Otherwise up to four typed digits count as ten-thousands by
                            // appending four zeros: "3" becomes 30,000 and "1,234" becomes
                            // 12,340,000.
                            if (CommaUtil.removeComma(q.id(viewId).getText().toString()).length() <= 4) {
                                q.id(viewId).text(CommaUtil.withComma(q.id(viewId).getText() + "0000"));
                                tenThousandTickets = String.valueOf(q.id(viewId).getText());
                            }
                        }
                    }
                }
            }

            @Override
            public void dispose() {
            }

        });

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Coming back to this screen resets the date to today, discarding any earlier past date
        // the operator chose.
        q.id(R.id.datePicker).text(year + "/" + (month + 1) + "/" + day);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // 入力データ取得
                input = q.id(view).getEditText().getText().toString()
                        .trim();
                // 従業員コードのカット処理
                input = employeeManager.EmployeeCodeCut(this, input);
                // 従業員データ読込
                employeeManager.loadEmployee(input);
                // 入力クリア
                q.id(view).text("");
            }
        }
        return false;
    }

    /**
     * プリンタハンドラの定義.
     */
    @Override
    protected boolean isRegisterPrinter() {
        // Returning true makes onStart initialise the register printer.
        return true;
    }

    @Override
    public void back() {
        // バックキーでタスクを背面へ移動
        moveTaskToBack(true);
    }

    @Override
    protected void onStart() {
        super.onStart();

        PosPrinter posPrinter = this.getRegisterPrinter();
        if (posPrinter != null && isRegisterPrinter()) {
            // The register printer is only initialised when one exists and isRegisterPrinter
            // allows it.
            posPrinter.init(this);
        }

        // The connection test runs on a worker thread behind a waiting dialog; toasts go back to
        // the UI thread with runOnUiThread.
        if (PrefKey.PRINTER_TYPE.getInt(this) != PrinterType.NOT_USE.getValue()) {
            ProcessWaitingDialog dialog = new ProcessWaitingDialog(this);
            dialog.setTitle(
                    getResources().getString(R.string.printer_connecting));
            dialog.setMessage(getResources().getString(
                    R.string.printer_connecting_message));
            dialog.show();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        printer.setIpAdress(StartServiceActivity.this);
                        boolean connected = printer.connect(StartServiceActivity.this);
                        if (connected) {
                            // The connection is closed straight away because it only proves the
                            // printer is reachable.
                            printer.close();
                            // 接続成功
                            StartServiceActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    DsToast.makeText(getApplicationContext(), R.string.printer_connection_success, Toast.LENGTH_LONG, 20)
                                    .show();

                                }
                            });
                        } else {
                            // 接続失敗
                            throw new PosPrinterException();
                        }
                    } catch (PosPrinterException e) {
                        StartServiceActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                DsToast.makeText(getApplicationContext(), R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20).show();
                            }
                        });
                    }
                    // The waiting dialog is dismissed after either outcome.
                    dialog.dismiss();
                };
            }).start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 初期化
        init();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // サービス接続解除
        if (connection != null) {
            // unbindService throws when nothing is bound, so the exception is swallowed and the
            // reference is cleared regardless.
            try {
                unbindService(connection);
            } catch (Exception e) {
            }
            connection = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // サービス接続解除
        if (connection != null) {
            try {
                // The same swallowed unbind as in onPause; connection is usually already null here
                // because onPause ran first.
                unbindService(connection);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // サービス接続解除
        if (connection != null) {
            try {
                // Any returning activity, the installer screens included, ends the service binding
                // and then resets state through init.
                unbindService(connection);
            } catch (Exception e) {
            }
        }
        init();
    }

    /**
     * 初期化処理.
     */
    private void init() {

        // ブロードキャストレシーバーの解除
        if (receiver != null) {
            // The receiver is only unregistered when it has not finished, because newInstaller
            // unregisters it itself and marks it finished.
            if (!receiver.isFinished()) {
                unregisterReceiver(receiver);
            }
            receiver = null;
        }

        // ダイアログの解除
        if (dialog != null) {
            // dismissAllowingStateLoss is used because init can run from onStop, after the
            // activity state has been saved.
            dialog.dismissAllowingStateLoss();
            dialog = null;
        }

        // プログレスダイアログ
        progressDialog = null;

        // コネクション
        connection = null;
    }

    /**
     * Builds today in the same unpadded year/month/day text as the date field, so a plain equals
     * tells whether the operator picked another day.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuilder sb = new StringBuilder();
        sb.append(year).append("/").append(month).append("/").append(day);

        return sb.toString();
    }

    /**
     * 開局処理.
     * <ul>
     * <li>開局情報の登録</li>
     * <li>同期処理</li>
     * </ul>
     */
    public void startService() {

        String inputDate = q.id(R.id.datePicker).getText().toString();
        // A date other than today needs confirmation; OK registers the opening without the
        // startServiceCheck test done for today, and cancel or back only ends the service binding.
        if (!inputDate.equals(getCurrentDate())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("開局日の確認");
            builder.setMessage(inputDate + "\tで開局します\nよろしいですか？");
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //入力日が本日ではない時は入力日で開局
                    registerStartServiceData();
                    // The move on is skipped when registStartedData found no register, because it
                    // has already sent the user to the settings screen.
                    if (!registerNotFound) {
                        next(MasterUpdateProgressActivity.class);
                    }
                }
            });
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // サービス接続解除
                    if (connection != null) {
                        unbindService(connection);
                        connection = null;
                    }
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                    // サービス接続解除
                    if (connection != null) {
                        unbindService(connection);
                        connection = null;
                    }
                }
            });
            builder.show();
        } else {
            // For today, an opening already recorded shows the opening-date alert instead of
            // registering again.
            if (!startServiceCheck()) {
                //開局未実施なら開局処理
                registerStartServiceData();
                if (!registerNotFound) {
                    next(MasterUpdateProgressActivity.class);
                }
            } else {
                //開局済なら開局日のアラート
                showDialog();
            }
        }
    }

    private void registerStartServiceData() {
        // 開局日の設定
        setStartedDate();
        // 開局日の登録
        registStartedData();
        // registStartedData sets registerNotFound, and nothing else is stored or sent when the
        // register is missing.
        if (registerNotFound) {
            return;
        }
        // 開局日から有効な消費税の設定
        setTaxRate();
        //NULL商品区分IDの設定
        setNoDataProductDivisionID();
        // 開局処理開始にする。
        PrefKey.START_SERVICE_UPDATE.setInt(this, 2);
        sendData();
    }

    private void setStartedDate() {
        // 入力日付入手
        String dateStr = q.id(R.id.datePicker).getText().toString();
        // The displayed year/month/day text is parsed and stored as compact year-month-day, the
        // form setTaxRate and showDialog read back.
        Date date = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
        String startDateStr = DateUtil.format(date, DateUtil.Format.FORMAT_YYYYMMDD);
        PrefKey.START_SERVICE_DATE.setString(this, startDateStr);
    }

    private void setTaxRate() {
        DatabaseHelper helper = new DatabaseHelper(this);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(
                helper);
        try {
            // Tax rates are chosen in two queries: the latest active startDate not after the
            // opening date, then the active row with exactly that startDate, whose rate and
            // rounding option are stored as strings.
            java.util.Date toDay = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD);
            Dao<MSalesTax, Integer> SalesTaxDao = DaoManager.createDao(
                    connectionSource, MSalesTax.class);
            QueryBuilder<MSalesTax, Integer> SalesTaxQb = SalesTaxDao.queryBuilder().selectRaw("max(startDate)");
            // The opening date is compared as epoch milliseconds, so a rate that starts on the
            // opening day itself is included.
            Where<MSalesTax, Integer> SalesTaxWhere = SalesTaxQb.where().le("startDate", toDay.getTime()).and()
                    .eq("delFlg", 0);
            GenericRawResults<String[]> rawResult = SalesTaxWhere.queryRaw();
            // The raw query returns the maximum as text, which the second query uses directly as
            // the startDate value.
            String[] toDate = rawResult.getFirstResult();
            Where<MSalesTax, Integer> SalesTaxWhere2 = SalesTaxDao.queryBuilder().where();
            SalesTaxWhere2.eq("startDate", toDate[0]).and().eq("delFlg", 0);
            MSalesTax mSalesTax = SalesTaxDao.queryForFirst(SalesTaxWhere2.prepare());
            PrefKey.TAX_RATE.setString(this, String.valueOf(mSalesTax.getTaxRate()));
            PrefKey.ROUND_OPT.setString(this, String.valueOf(mSalesTax.getRoundOpt()));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // Only SQLException is caught; the helper is closed in finally either way.
            helper.close();
        }
    }
    /**
     * NULL商品
     */
    private void setNoDataProductDivisionID() {
        // Dao生成
        DatabaseHelper helper = new DatabaseHelper(this);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(
                helper);
        try {
            Dao<MConfig, Integer> configDao = DaoManager.createDao(
                    connectionSource, MConfig.class);
            QueryBuilder<MConfig, Integer> configQb = configDao.queryBuilder();
            // Reads the active config row whose id is NO_DATA_PRODUCT_DIVISION_ID; without such a
            // row the preference keeps its earlier value.
            MConfig data = configDao.queryForFirst(configQb.where().eq("id", "NO_DATA_PRODUCT_DIVISION_ID").and()
                    .eq("delFlg", 0).prepare());
            if (data != null) {
                // The config value is parsed as a long; a non-numeric value throws and is only
                // logged by the broad catch below.
                PrefKey.NO_DATA_PRODUCT_DIVISION_ID.setLong(this, Long.valueOf(data.getValue()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }

    }
    /**
     * 開局情報の登録.
     */
    private void registStartedData() {

        String shopCode = PrefKey.SHOP_CODE.getString(this);
        String registerNo = PrefKey.REGISTER_NO.getString(this);

        DatabaseHelper helper = new DatabaseHelper(this);
        AndroidConnectionSource connectionSource = new AndroidConnectionSource(
                helper);

        try {

            RegisterManager registerManager = new RegisterManager(this);
            MRegister register = registerManager.findRegister(shopCode, registerNo);
            // The flag is read by registerStartServiceData and startService to stop the opening
            // when the shop code and register number match no register.
            registerNotFound = register == null;

            if (register == null) {
                // 登録済みレジ一覧をデバッグ出力
                List<MRegister> list = registerManager.findAll();
                // Every known register is printed to standard output to show which shop and
                // register pairs exist.
                for (MRegister obj : list) {
                    System.out.println(String.format("[%6s][%6s][%s]", obj.getShopId(), obj.getRegisterNo(), obj.getName()));
                }
                String text = "店ID[" + shopCode + "] レジ番号[" + registerNo + "]は" + getResources().getString(R.string.toast_not_registedInMaster_error);
                // In debug mode the toast also tells the operator to run a master sync.
                if (PrefKey.DEBUG.getBoolean(this)) {
                    text += getResources().getString(R.string.toast_do_masterSync_alert);
                }

                DsToast.makeText(this, text,
                        Toast.LENGTH_LONG, 20).show();
                // With no register, the settings screen opens instead, with a PrefActionDto built
                // from true.
                next(PrefSettingActivity.class, new PrefActionDto(true));

            } else {

                long registerId = register.getRegisterId();

                // 店舗
                Dao<MShop, Integer> shopDao = DaoManager.createDao(connectionSource, MShop.class);
                // The first shop row with the stored code is used, without a delFlg filter; an
                // empty result throws IndexOutOfBoundsException.
                MShop shop = shopDao.queryForEq("shopCode", PrefKey.SHOP_CODE.getString(this)).get(0);

                // The shop DAO is unregistered and the DAO caches cleared after this single
                // lookup.
                DaoManager.unregisterDao(connectionSource, shopDao);
                DaoManager.clearDaoCache();
                DaoManager.clearCache();

                //おつり登録
                Integer amount = CommaUtil.intValue(q.id(R.id.changeSum).getText().toString());
                Integer difference = 0;
                // getLoadedEmployee is dereferenced here and below, so this path needs the
                // employee loaded by the Enter handler.
                String registerUser = String.valueOf(employeeManager.getLoadedEmployee().getEmployeeId());

                RegisterMoneyManager registerMoneyManager = new RegisterMoneyManager(this);
                registerMoneyManager.registerCash(RegisterMoneyStateType.START_SERVICE.getValue(), amount, difference, registerUser, false);

                // 開局マスタへのデータ登録
                Dao<TStartService, Integer> startServiceDao = DaoManager.createDao(connectionSource, TStartService.class);
                TStartService startservice = new TStartService();
                startservice.setShopId(register.getShopId()); // 店舗ID
                startservice.setRegisterId(registerId); // レジID
                // Start and register times are both the moment of registration, while the receipt
                // date below is the date the operator chose.
                startservice.setStartDatetime(DateUtil.getNowTimestamp()); // 開局日時
                startservice.setRegisterDatetime(DateUtil.getNowTimestamp()); // 登録日時
                startservice.setRegisterUser(String.valueOf(employeeManager.getLoadedEmployee().getEmployeeId())); // 登録従業員Id
                // The row is created marked unsent.
                startservice.setSendServer(SendType.UNSENT.getValue()); // 送信区分
                String dateStr = q.id(R.id.datePicker).getText().toString();
                Date date = DateUtil.toDate(dateStr, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
                startservice.setReceiptDate(date);
                startservice.setShopCode(shop.getShopCode()); // 店舗コード
                startservice.setShopName(shop.getShopName()); // 店舗名
                startservice.setRegisterNo(PrefKey.REGISTER_NO.getString(this)); // レジ番号
                startservice.setEmployeeCode(employeeManager.getLoadedEmployee().getEmployeeCode()); // 従業員コード
                startservice.setEmployeeName(employeeManager.getLoadedEmployee().getEmployeeName()); // 従業員

                startServiceDao.create(startservice);

            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            debugTrace(ex);
            // A database error is rethrown unchecked, so registerStartServiceData stops and the
            // screen does not move on.
            throw new RuntimeException(ex);
        } finally {
            helper.close();
        }
    }

    /**
     * データ送信.
     */
    private void sendData() {
        SendDataManager sendDataManager = new SendDataManager(this);
        // SendDataManager sends all pending data after the opening has been stored.
        sendDataManager.sendAll();
    }

    /**
     * 開局日アラートダイアログ表示.
     */
    private void showDialog() {
        // Dateフォーマット変換
        String date = DateUtil.convert(PrefKey.START_SERVICE_DATE.getString(this), DateUtil.Format.FORMAT_YYYYMMDD, DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
        // 開局日アラートダイアログを表示
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setIcon(R.drawable.alert);
        dialog.setTitle(R.string.alert_start_service_error_title);
        dialog.setMessage(getString(R.string.alert_start_service_error_msg, date));
        // The alert cannot be cancelled, so OK, which opens the master update screen, is the only
        // way out.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 同期読込画面へ遷移
                next(MasterUpdateProgressActivity.class);
            }
        });
        dialog.show();
    }

    /**
     * Datepicker表示.
     */
    public void datePicker() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today's date from the calendar captured here, and the listener
        // reuses that calendar as the upper limit.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // 当日より後の日が選択された場合はエラー
                int y = calendar.get(Calendar.YEAR);
                int m = calendar.get(Calendar.MONTH);
                m++;
                int d = calendar.get(Calendar.DATE);

                // Future dates are rejected field by field: a later year, a later month in the
                // same year, or a later day in the same month. With today in month 4, picking
                // month 5 of the same year shows the error and keeps the old date.
                if (year > y) {
                    // 画面起動時の値より大きい 2017 > 2017
                    DsToast.makeText(StartServiceActivity.this,
                            R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20)
                            .show();
                } else if (monthOfYear + 1 > m && year == y) {
                    // 画面起動時の値より大きい 5>4 2017 = 2017
                    DsToast.makeText(StartServiceActivity.this,
                            R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20)
                            .show();
                } else if (dayOfMonth > d && monthOfYear + 1 == m && year == y) {
                    // 画面起動時の値より大きい 30>29 5 = 4 2017 = 2017
                    DsToast.makeText(StartServiceActivity.this,
                            R.string.toast_dateSelect_error, Toast.LENGTH_LONG, 20)
                            .show();
                } else {

                    // The chosen date is written in the same unpadded form getCurrentDate builds,
                    // so startService can compare the two.
                    q.id(R.id.datePicker).text(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                }

            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * サービス接続.
     */
    private void newServiceConnection() {
        checkUpdateFlg = true;
        if (connection == null) {
            connection = new ServiceConnection() {
                public void onServiceDisconnected(ComponentName name) {
                    // サービス切断
                    vcService = null;
                    connection = null;
                }

                public void onServiceConnected(ComponentName name, IBinder service) {
                    // サービス接続
                    vcService = ((VersionCheckService.LocalBinder) service).getService();
                    // The service receives this activity before its version check starts.
                    vcService.setActivity(StartServiceActivity.this);
                    // バージョンチェック
                    vcService.checkVersion();
                }
            };
        }
    }

    /**
     * バージョンチェック.
     *
     * @param apkInfo
     *            バージョン情報
     */
    public void checkVersion(ApkUpdateJsonModel apkInfo) {
        String version = null;

        try {
            // The installed versionName is read from the package manager; a lookup failure is only
            // logged.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            // バージョン取得
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Versions split on dots, so "1.2.3" becomes ["1", "2", "3"].
        String[] currentVersion = version.split("\\.");
        String[] latestVersion = apkInfo.latestVersion.split("\\.");

        // バージョンチェック
        if (isLatestVersion(currentVersion, latestVersion)) {
            // 最新バージョン
            startService();
        } else {
            // バージョン更新
            startDownload(apkInfo);
        }
    }

    /**
     * 最新バージョン確認.
     *
     * @param current
     *            端末上のビルドバージョン
     * @param latest
     *            最新のビルドバージョン
     * @return true 端末上のビルドバージョンが最新の場合
     */
    private boolean isLatestVersion(String[] current, String[] latest) {
        boolean result = true;
        for (int i = 0; i < 3; i++) {
            if (Integer.parseInt(current[i]) > Integer.parseInt(latest[i])) {
                result = true;
                break;
            } else if (Integer.parseInt(current[i]) < Integer.parseInt(latest[i])) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * アプリアップデート処理.
     *
     * @param apkInfo
     *            アップデート情報
     */
    private void startDownload(ApkUpdateJsonModel apkInfo) {
        if (receiver == null) {
            // ブロードキャスター、インテント・フィルターを作成
            receiver = new DownloadProgressBroadcastReceiver(apkInfo.size);
            intentFilter = new IntentFilter();
            // The receiver only listens for broadcasts with action "DOWNLOAD".
            intentFilter.addAction("DOWNLOAD");

            // ブロードキャスター（受信）を登録
            registerReceiver(receiver, intentFilter);
        }

        // initLoader is used when the flag is unset and restartLoader otherwise.
        if (!checkUpdateFlg) {
            checkUpdateFlg = true;
            // ダウンロード開始
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    /**
     * ダウンロードダイヤログ表示.
     */
    protected void showDialogFragment() {
        FragmentManager manager = getFragmentManager();
        // The fragment is kept in the static dialog field so the receiver and init can dismiss it;
        // setCancelable(false) stops the user dismissing it.
        dialog = new DownloadDialogFragment();
        dialog.setCancelable(false);
        dialog.show(manager, "dialog");
    }

    /**
     * アプリアップデートがダウンロードされた合図を受け取ってapkファイルをインストールするメソッド.
     */
    private void startApkInstaller() {
        // バージョンが24以降か
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            newInstaller();
        } else {
            oldInstaller();
        }
    }

    /**
     * Android7.0以降用の新しいinstaller.
     */
    private void newInstaller() {
        // The APK is read from this app's external files directory as ds.apk.
        File file = new File(this.getExternalFilesDir(null) + "/ds.apk");
        file.setExecutable(true, false);
        file.setReadable(true, false);

        try {
            InputStream is = new FileInputStream(file);
            byte[] by = new byte[is.available()];
            is.read(by);
            is.close();

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider"; FileProvider needs it to match
            // the provider declared for the app.
            Uri shareUri = FileProvider.getUriForFile(getApplicationContext(),
                    getPackageName() + ".provider", file);

            intent.setDataAndType(shareUri, "application/vnd.android.package-archive");
            // The read grant lets the installer open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 2; whatever the installer returns, onActivityResult unbinds the service
            // and runs init.
            startActivityForResult(intent, 2);
            if(receiver != null) {
                unregisterReceiver(receiver);
                // The receiver is marked finished after unregistering, so init does not unregister
                // it a second time.
                receiver.isFinished = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Android7.0以前の旧installer.
     */
    private void oldInstaller() {
        // On older versions the APK is read from the internal files directory and made
        // world-readable so the installer can open it through a file URI.
        File file = new File(this.getFilesDir() + "/ds.apk");
        file.setExecutable(true, false);
        file.setReadable(true, false);

        try {
            InputStream is = new FileInputStream(file);
            byte[] by = new byte[is.available()];
            is.read(by);
            is.close();

            Intent inten = new Intent(Intent.ACTION_VIEW);
            inten.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            // Request code 1; onReceive marks the receiver finished after this returns, so init
            // skips unregistering it again.
            startActivityForResult(inten, 1);
            unregisterReceiver(receiver);

        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * apkファイルのダウンロードのためのloaderが実行された合図を受け取るためのメソッド.
     *
     * @param id
     * @param args
     * @return file
     */
    @Override
    public Loader<File> onCreateLoader(int id, Bundle args) {
        ApkDownloadLoader loader = new ApkDownloadLoader(this);
        // forceLoad starts the download as soon as the loader is created.
        loader.forceLoad();
        checkUpdateFlg = true;
        return loader;
    }

    /**
     * apkファイルのダウンロード完了の合図を受け取るためのメソッド.
     *
     * @param file
     */
    @Override
    public void onLoadFinished(Loader<File> arg0, File file) {
        // Installation is driven by the receiver's broadcasts, not by the file returned here,
        // which is left unused.
        vcService = null;
    }

    /**
     * ローダーリセット時の処理.
     */
    @Override
    public void onLoaderReset(Loader<File> arg0) {
        // none
    }

    /**
     * ダウンロードのためのブロードキャスターレシーバー.
     *
     */
    class DownloadProgressBroadcastReceiver extends BroadcastReceiver {
        /**
         * Expected total size in bytes, used as the 100% mark.
         */
        private long size = 0;
        /**
         * Set once installation is handed off, so init knows the receiver is already unregistered.
         */
        private boolean isFinished = false;

        public DownloadProgressBroadcastReceiver(long size) {
            this.size = size;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // バンドル取得
            Bundle bundle = intent.getExtras();
            // The first broadcast of a download puts up the progress dialog.
            if (dialog == null) {
                showDialogFragment();
            }
            // ダウンロード進捗
            boolean close = bundle.getBoolean("close");
            // The close extra marks a failed download; the dialog is dismissed and the update flag
            // set.
            if (close) {
                // 異常終了時
                dialog.dismiss(); // ダイアログ消す
                checkUpdateFlg = true;
            }

            int totalByte = bundle.getInt("totalByte");
            // The multiplication is done in long so large byte counts don't overflow: 5,000,000 of
            // 20,000,000 bytes gives 25.
            int progress = (int) ((totalByte * 100L) / size);

            // Completion is only recognised when the reported byte count equals the expected size
            // exactly.
            if (totalByte == size) {
                dialog.dismiss();
                startApkInstaller();
                isFinished = true;
            } else if (progressDialog != null) {
                // progressDialog is null until the fragment has built its dialog, which happens
                // after the asynchronous commit, so early broadcasts update nothing.
                progressDialog.setProgress(progress);
            }
        }

        public boolean isFinished() {
            return isFinished;
        }
    }

    /**
     * ダウンロードダイヤログ.
     */
    public static class DownloadDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is stored in the outer static field so the receiver can set progress on
            // it.
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle("新バージョンダウンロード");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Neither back nor outside touches close the dialog; it only goes when the code
            // dismisses it.
            progressDialog.setCancelable(false); // BACK KEYを無効にする
            progressDialog.setCanceledOnTouchOutside(false); // 別処理する場合のみ有効

            return progressDialog;
        }

        @Override
        public void show(FragmentManager manager, String tag) {
            // The commit allows state loss so showing the dialog from a broadcast after the state
            // was saved does not throw.
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    private void test(String pot) {
        Map<String, Object> sendParam = new HashMap<String, Object>();
        // The field text is sent under the "data" key whichever model is chosen.
        sendParam.put("data", pot);

        ResultListener listener = new ResultListener() {

            @Override
            public void getResult() {
                // The listener shows the raw JSON string that test2 passes as its first argument.
                String str = (String) getArgs()[0];
                DsToast.makeText(StartServiceActivity.this, str, Toast.LENGTH_LONG, 20).show();
            }

        };

        // Digits "1" to "7" each select a result model class for the JSON reply; any other text
        // sends nothing.
        switch (pot) {
            case "1":
                test2(sendParam, OmCustomerCodeReferenceResultJsonModel.class, listener);
                break;
            case "2":
                test2(sendParam, OmPointReferenceResultJsonModel.class, listener);
                break;
            case "3":
                test2(sendParam, OmUsePointResultJsonModel.class, listener);
                break;
            case "4":
                test2(sendParam, OmGrantPointResultJsonModel.class, listener);
                break;
            case "5":
                test2(sendParam, OmCalcPointResultJsonModel.class, listener);
                break;
            case "6":
                test2(sendParam, OmTransactionInfoResultJsonModel.class, listener);
                break;
            case "7":
                test2(sendParam, OmCustomerPhoneReferenceResultJsonModel.class, listener);
                break;
            default:
                break;
        }
    }

    private <T> void test2(Map<String, Object> sendParam, Class<T> tClass, final ResultListener listener) {
        // The endpoint is built from the configured server host with the path /om/api, over HTTP.
        String host = AppConfig.getServerHost(this);
        String url = "http://" + host + "/om/api";

        JsonCallback<T> callback = new JsonCallback<T>() {

            @Override
            public void success(T model, String jsonString) {
                // On success the raw JSON string, not the parsed model, is handed to the listener
                // before it is called.
                listener.setArgs(jsonString);
                listener.getResult();
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                // Any failure shows only the generic text "error"; status and exception are not
                // shown.
                DsToast.makeText(StartServiceActivity.this, "error", Toast.LENGTH_LONG, 20).show();
            }
        };

        // The map is posted as JSON, and the reply is parsed into the chosen class before the
        // callback runs.
        q.jsonPost(url, sendParam, tClass, callback);
    }
    /**
     * トースト解除処理.
     */
    protected void toastCancel() {
        // Cancelling the last time-limited toast first keeps the new message from queueing behind
        // the old one.
        if (this.limetedToast != null) {
            this.limetedToast.cancel();
        }
    }

}
