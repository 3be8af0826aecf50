/*
 * Builds the register's PosPrinter for a PrinterType and publishes it in the activity's app data.
 * On connect() it initialises the adapter and loads the address setting.
 */
package jp.co.nordalio.pos.printer;

import android.util.Log;

import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * レジのプリンタを生成してアプリ共通データに保持し、使用できる状態に準備する。
 * 実際の接続は各印刷処理が印字の直前に setIpAdress / connect で行う。
 */
public class PrinterConnectionHelper {

    private static final String TAG = "PrinterConnectionHelper";

    private final PosActivity activity;

    private final PosPrinter posPrinter;

    public PrinterConnectionHelper(PosActivity activity, PrinterType printerType) {
        this.activity = activity;
        this.posPrinter = new PosPrinter(printerType);
        // 以降の画面・処理で同じプリンタを使う
        activity.getAppData().setPosPrinter(this.posPrinter);
    }

    /**
     * プリンタを初期化し、接続先を設定する（Sunmiはプリンタサービスをバインドする）。
     */
    public void connect() {
        Log.d(TAG, "connect");
        // init runs first, then the address is read from settings. Calling connect() again repeats
        // both steps on the same printer.
        posPrinter.init(activity);
        posPrinter.setIpAdress(activity);
    }

    public PosPrinter getPosPrinter() {
        return posPrinter;
    }
}
