/*
 * Waits for one billing-resend result broadcast while a progress dialog covers the activity, then
 * replaces that dialog with an alert summarising the outcome. The dialog appears as soon as the
 * receiver is constructed. onReceive unregisters the receiver from the activity before anything
 * else, so it handles a single broadcast.
 */
package jp.co.nordalio.pos.service;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.view.CustomProgressDialog;

import org.apache.commons.lang3.StringUtils;

/**
 * 会計再送ブロードキャスト
 */
public class BillingReSendReceiver extends BroadcastReceiver {

    /** アクティビティ */
    private PosActivity activity;

    /** プログレスダイアログ */
    private CustomProgressDialog dialog;

    /**
     * コンストラクタ
     *
     * @param activity アクティビティ
     */
    public BillingReSendReceiver(PosActivity activity) {
        this.activity = activity;

        dialog = new CustomProgressDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes the receiver one-shot; the activity must have registered this
        // instance, or unregisterReceiver throws IllegalArgumentException.
        activity.unregisterReceiver(this);

        Bundle bundle = intent.getExtras();
        // The extras must carry result, sendList and errorList, because the branches below
        // dereference all three without null checks.
        String result = (String) bundle.get("result");
        ArrayList<String> sendList = (ArrayList<String>) bundle.getSerializable("sendList");
        ArrayList<String> errorList = (ArrayList<String>) bundle.getSerializable("errorList");

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        // Only three combinations produce an alert; for ERROR with a non-empty errorList or any
        // other result value, the progress dialog is dismissed and nothing else is shown.
        if (errorList.size() > 0 && result.equals("SUCCESS")) {
            alertDialog
                .setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 何もしない
                        }
                    });

            // Not cancelable, so the alert stays until OK is pressed; the OK listener adds nothing
            // to the default dismiss.
            alertDialog.setCancelable(false);
            alertDialog.setTitle("再送信結果");
            // The sent count is the difference: 5 entries resent with 2 in errorList shows 5件,
            // then 3件 sent, then the two entries listed as already sent, each on its own line
            // after a bullet.
            alertDialog.setMessage("【再送信件数：" + String.valueOf(sendList.size()) + "件】\n\n"
                    + String.valueOf(sendList.size() - errorList.size())
                    + "件の会計を送信しました\n\n"
                    + "以下の会計は既に送信済みです\n"
                    + "・" + StringUtils.join(errorList, "\n・"))
                    .create().show();

        } else if (errorList.size() == 0 && result.equals("SUCCESS")) {
            alertDialog
                .setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 何もしない
                        }
                    });

            alertDialog.setCancelable(false);
            alertDialog.setTitle("再送信結果");
            alertDialog.setMessage("【再送信件数：" + String.valueOf(sendList.size()) + "件】\n\n"
                    + String.valueOf(sendList.size() - errorList.size())
                    + "件の会計を送信しました")
                    .create().show();

        } else if (errorList.size() == 0 && result.equals("ERROR")) {
            alertDialog
                .setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // 何もしない
                        }
                    });

            alertDialog.setCancelable(false);
            alertDialog.setTitle("再送信結果");
            // A failed resend shows only a fixed message, without counts.
            alertDialog.setMessage("送信が失敗しました")
                    .create().show();
        }
    }
}
