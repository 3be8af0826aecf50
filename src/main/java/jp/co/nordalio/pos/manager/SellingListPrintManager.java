/*
 * Prints a sales list on the register's printer. The print method checks that a printer is
 * configured, shows a waiting dialog and starts a background thread. That thread connects through
 * ReceiptPrintManager, calls printList and then closes the connection. Inside one transaction and
 * page mode, printList writes the current date and time, each heading on its own line, a blank
 * line and one row per list entry, then cuts the paper. A PosPrinterException is reported with a
 * toast posted to the UI thread.
 */
package jp.co.nordalio.pos.manager;

import android.widget.Toast;

import java.util.Date;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.model.SellingListModel;
import jp.co.nordalio.pos.printer.PosPrinter;
import jp.co.nordalio.pos.printer.PosPrinterException;
import jp.co.nordalio.pos.printer.process.ProcessWaitingDialog;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

/**
 * 売上一覧（レジ別売上・店舗別売上）を印刷するマネージャー
 */
public class SellingListPrintManager {

    /**
     * Source of the printer, the dialog, the toasts and UI-thread posting, held for the lifetime
     * of the manager.
     */
    private PosActivity activity;

    public SellingListPrintManager(PosActivity activity) {
        this.activity = activity;
    }

    /**
     * 待機ダイアログを表示し、別スレッドで売上一覧を印刷する。
     *
     * @param list 売上一覧
     * @param headings 見出し（1行ずつ印刷する）
     */
    public void print(final List<SellingListModel> list, final String... headings) {
        // Fetched on the calling thread and captured as final, so the worker uses this same
        // printer instance.
        final PosPrinter printer = activity.getRegisterPrinter();
        // プリンタなしの設定
        if (printer == null) {
            DsToast.makeText(activity, R.string.toast_printer_connection_error, Toast.LENGTH_LONG, 20).show();
            return;
        }
        // Shown before the thread starts and closed only at the end of run().
        final ProcessWaitingDialog dialog = new ProcessWaitingDialog(activity);
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ReceiptPrintManager manager = new ReceiptPrintManager(activity, printer);
                    // When connect() returns false, nothing prints and no message appears; the
                    // thread goes straight to closing the dialog.
                    if (manager.connect()) {
                        try {
                            printList(printer, list, headings);
                        } finally {
                            // Runs in finally, so the connection is released even when printList
                            // throws; the exception still reaches the catch below.
                            manager.close();
                        }
                    }
                } catch (PosPrinterException e) {
                    // Toasts must be shown on the UI thread, so the worker posts the error message
                    // there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DsToast.makeText(activity, R.string.toast_printer_output_error, Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }
                // Reached after success, after a failed connect, or after a caught
                // PosPrinterException.
                dialog.dismiss();
            }
        }).start();
    }

    private void printList(PosPrinter printer, List<SellingListModel> list, String... headings) throws PosPrinterException {
        // Every send below sits between these two calls and the closing endPageMode, cut and
        // endTransaction, which run in that order.
        printer.beginTransaction();
        printer.beginPageMode();
        // 印刷日時・見出し
        printer.sendText(DateUtil.format(new Date(), DateUtil.Format.FORMAT_YYYYMMDDHHMMSS_WITH_SEPARATE));
        printer.newLine();
        // With no headings, the varargs array is empty, so only the date line and a blank line
        // come before the rows.
        for (String heading : headings) {
            printer.sendText(heading);
            printer.newLine();
        }
        printer.newLine();
        // 項目名は左、回数は中央、金額は右
        for (SellingListModel model : list) {
            // defaultString turns a null title into an empty string, so each row still starts with
            // a text field.
            printer.sendText(StringUtils.defaultString(model.getItemTitle()));
            if (model.getItemSum() != null) {
                // A null sum or value just leaves that column blank, so an entry with only a title
                // prints as a title line.
                printer.sendText(model.getItemSum(), 1);
            }
            if (model.getItemValue() != null) {
                printer.sendText(model.getItemValue(), 2);
            }
            printer.newLine();
        }
        printer.endPageMode();
        printer.cut();
        printer.endTransaction();
    }
}
