/*
 * Base activity that drives a customer display. In default mode, one Bluetooth socket is kept in
 * the app data. attachDisplay runs on create, on resume and after each connection; it copies that
 * socket and its stream into the current screen and points the ConnectionConfirmHandler at it.
 * connectToDisplay either waits for the display to connect or dials the configured access point on
 * a worker thread, and a static flag allows one attempt at a time. onConnected stores the socket,
 * starts ConnectionConfirmThread and shows the current screen. send writes the model as UTF-8 JSON
 * and disconnects on a write failure. For the SUNMI type, send maps the output code to a display
 * type and draws it on the built-in screen instead.
 */
package jp.co.nordalio.pos.common.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.constant.CustomerDisplaySendType;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.util.JsonUtil;
import jp.co.nordalio.pos.common.util.TimerForSunmiUtil;
import jp.co.nordalio.pos.common.web.CustomerDisplayAccessPoint;
import jp.co.nordalio.pos.model.CustomerDisplayModel;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.printer.star.SunmiPrintHelper;
import jp.co.nordalio.pos.service.BluetoothAutoConnector;
import jp.co.nordalio.pos.service.BluetoothConnectThread;
import jp.co.nordalio.pos.service.ConnectionConfirmHandler;
import jp.co.nordalio.pos.service.ConnectionConfirmThread;

import org.apache.commons.lang3.StringUtils;

/**
 * お客様用ディスプレイに表示するアクティビティの抽象クラスです。
 * <p>
 * カスタマーディスプレイタイプがデフォルトの場合は、Bluetoothで接続した別端末のディスプレイへ
 * DataTransferJsonModelをJSON文字列で送信する。接続(ソケット)はアプリ共通データ(PosData)に保持し、
 * 画面が変わっても引き継ぐ。SUNMIの場合は端末内蔵の小型ディスプレイに表示する。
 */
public abstract class CustomerDisplayActivity extends PosActivity {

    private static final String TAG = "カスタマーディスプレイ";

    /** 接続処理中か（画面をまたいで同時に接続しないようにする） */
    private static final AtomicBoolean connecting = new AtomicBoolean(false);

    /** SUNMI内蔵ディスプレイの表示内容（種別ごとに変わらない項目は前回の表示を引き継ぐ） */
    private static final CustomerDisplayModel sunmiDisplayModel = new CustomerDisplayModel();

    /** お客様用ディスプレイとのソケット（未接続の場合null） */
    protected BluetoothSocket socket;

    /** お客様用ディスプレイへの送信ストリーム（未接続の場合null） */
    protected OutputStream outputStream;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        attachDisplay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        attachDisplay();
    }

    /**
     * アプリ共通データに保持している接続をこの画面で使うようにし、
     * 切断の通知をこの画面で受けるようにします。
     */
    private void attachDisplay() {
        BluetoothSocket appSocket = getAppData().getSocket();
        // The comparison is by identity, so the stream is fetched again only when the shared
        // socket has changed.
        if (appSocket != socket) {
            socket = appSocket;
            outputStream = null;
            if (appSocket != null) {
                try {
                    // If getOutputStream fails, socket is set but outputStream stays null, so send
                    // does nothing.
                    outputStream = appSocket.getOutputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        ConnectionConfirmHandler handler = getAppData().getHandler();
        if (handler != null) {
            // The handler is given this activity each time, so disconnect notices reach the screen
            // currently shown.
            handler.changeActivity(this);
        }
    }

    /**
     * お客様用ディスプレイに接続します。
     * SUNMIの場合は内蔵ディスプレイの待機メッセージ表示を開始する。
     * デフォルトの場合、接続先が設定されていればそのディスプレイへ接続し、
     * 設定されていなければディスプレイからの接続を待つ（20秒）。接続は別スレッドで行う。
     * @param activity 接続結果を受け取るアクティビティ
     */
    public void connectToDisplay(final Activity activity) {
        // In non-default mode no Bluetooth is used; only the SUNMI idle-message timer is started.
        if (!isUseDefaultDisplay()) {
            TimerForSunmiUtil.startTimer(this);
            return;
        }
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth OFFの場合、接続処理中の場合は処理をしない
        if (bluetooth == null || !bluetooth.isEnabled() || !connecting.compareAndSet(false, true)) {
            // compareAndSet comes last in the condition, so the flag is claimed only when
            // Bluetooth is on; a call made while an attempt is running returns here.
            return;
        }
        try {
            String accessPoint = PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT.getString(this);
            // An empty access point, or one equal to the NOT_USE display name, means waiting for
            // the display to connect to this device.
            if (StringUtils.isEmpty(accessPoint)
                    || StringUtils.equals(accessPoint, CustomerDisplayAccessPoint.NOT_USE.getDispName())) {
                // お客様用ディスプレイからの接続を待つ
                Handler handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        // arg1 equal to 1 means success, with the socket in obj; any other arg1 is
                        // treated as a failure and passed on as null.
                        onConnected(msg.arg1 == 1 ? (BluetoothSocket) msg.obj : null);
                    }
                };
                // The handler is bound to the main looper, so onConnected runs on the UI thread.
                new BluetoothConnectThread(handler).start();
            } else {
                // 接続先のお客様用ディスプレイへ接続する
                final BluetoothAutoConnector connector = new BluetoothAutoConnector(this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // isConnect runs off the UI thread; a false result is reported as null.
                        final BluetoothSocket connected = connector.isConnect() ? connector.getSocket() : null;
                        // The result is posted to the UI thread of the activity passed in, while
                        // onConnected runs on this instance.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onConnected(connected);
                            }
                        });
                    }
                }).start();
            }
        } catch (SecurityException e) {
            // Bluetoothの権限が許可されていない
            Log.d(TAG, "Bluetoothの権限がありません", e);
            // The flag is released so that a later attempt can start.
            connecting.set(false);
        }
    }

    /**
     * 接続完了時の処理（UIスレッド）
     * @param connected 接続したソケット。接続できなかった場合はnull
     */
    private void onConnected(BluetoothSocket connected) {
        // The flag is cleared first, so a retry is possible even after a failure.
        connecting.set(false);
        if (connected == null) {
            Log.d(TAG, "接続できませんでした");
            return;
        }
        // The socket is stored in app data before attachDisplay so that attach picks it up.
        getAppData().setSocket(connected);
        attachDisplay();

        // 切断の監視と広告配信要求の受信を開始する
        ConnectionConfirmHandler handler = getAppData().getHandler();
        if (handler == null) {
            // One handler is created once and then reused across connections.
            handler = new ConnectionConfirmHandler(this);
            getAppData().setHandler(handler);
        }
        // A new ConnectionConfirmThread is started for each successful connection.
        new ConnectionConfirmThread(handler, connected, this).start();

        // 接続したディスプレイに現在の画面の内容を表示する
        showCustomerDisplayMessage();
    }

    /**
     * お客様用ディスプレイとの接続を切断します。
     */
    public void disconnectDisplay() {
        BluetoothSocket appSocket = getAppData().getSocket();
        try {
            // The stream is closed before its socket; an IOException from either close is only
            // logged, and the references below are cleared either way.
            if (outputStream != null) {
                outputStream.close();
            }
            if (appSocket != null) {
                appSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        getAppData().setSocket(null);
        socket = null;
        outputStream = null;
    }

    /**
     * お客様用ディスプレイに表示内容を送信します。
     * @param model 表示内容（codeはR.string.output_*_code）
     */
    public void send(DataTransferJsonModel model) {
        // In default mode with no stream, the message is dropped without error.
        if (isUseDefaultDisplay()) {
            if (outputStream == null) {
                return;
            }
            try {
                // Each model is written as one JSON text with no delimiter, then flushed.
                outputStream.write(JsonUtil.toJson(model).getBytes("UTF-8"));
                outputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure clears the shared socket, so other screens also stop sending
                // until a reconnect.
                disconnectDisplay();
            }
        } else if (PrefKey.CUSTOMER_DISPLAY_TYPE.getInt(this) == CustomerDisplayType.SUNMI.getValue()) {
            sendSunmi(model);
        }
    }

    /**
     * SUNMI内蔵ディスプレイに表示します。
     * クリアの場合は待機メッセージ表示に戻し、それ以外は待機メッセージを止めて内容を表示する。
     */
    private void sendSunmi(DataTransferJsonModel model) {
        // The clear code returns the built-in screen to the idle-message timer.
        if (StringUtils.equals(model.code, getString(R.string.output_clear_code))) {
            TimerForSunmiUtil.startTimer(this);
            return;
        }
        CustomerDisplaySendType type = toSendType(model.code);
        if (type == null) {
            // 内蔵ディスプレイに表示する内容が無い
            return;
        }
        // The timer is stopped before drawing, so the idle message does not overwrite the new
        // content.
        TimerForSunmiUtil.stopTimer();
        // The model is static and shared by every instance, so access is synchronized; fields not
        // set here keep their previous values.
        synchronized (sunmiDisplayModel) {
            sunmiDisplayModel.setType(type);
            sunmiDisplayModel.setData(model);
            SunmiPrintHelper.getInstance().sendCustomerDisplay(sunmiDisplayModel);
        }
    }

    /**
     * 出力コードを内蔵ディスプレイの表示種別に変換します。
     * @param code 出力コード
     * @return 表示種別。表示しないコードの場合はnull
     */
    private CustomerDisplaySendType toSendType(String code) {
        // Example: the increment code maps to PRODUCT; a code not listed here maps to null and is
        // not shown.
        if (isCode(code, R.string.output_purchase_code, R.string.output_increment_code,
                R.string.output_decrement_code, R.string.output_change_price_code)) {
            return CustomerDisplaySendType.PRODUCT;
        } else if (isCode(code, R.string.output_discount_code)) {
            return CustomerDisplaySendType.DISCOUNT;
        } else if (isCode(code, R.string.output_subtotal_discount_code, R.string.output_discount_as_bill_code)) {
            return CustomerDisplaySendType.SUBTOTAL_DISCOUNT;
        } else if (isCode(code, R.string.output_point_code)) {
            return CustomerDisplaySendType.POINT;
        } else if (isCode(code, R.string.output_amount_code, R.string.output_return_code,
                R.string.output_cancel_code, R.string.output_back_code)) {
            return CustomerDisplaySendType.SUBTOTAL;
        } else if (isCode(code, R.string.output_bill_code)) {
            return CustomerDisplaySendType.BILL;
        }
        return null;
    }

    /**
     * Compares the code with each resource string in turn; with no ids given, it returns false.
     */
    private boolean isCode(String code, int... resIds) {
        for (int resId : resIds) {
            if (StringUtils.equals(code, getString(resId))) {
                return true;
            }
        }
        return false;
    }

    /*
     * (非 Javadoc)
     * @see jp.co.nordalio.pos.common.activity.PosActivity#isRegisterPrinter()
     */
    @Override
    protected boolean isRegisterPrinter() {
        // This screen does not register a printer.
        return false;
    }
}
