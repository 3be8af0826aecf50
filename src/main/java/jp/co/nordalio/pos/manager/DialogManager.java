/*
 * Builds a one-button alert saying a conflicting receipt exists, shows it at once and returns it
 * to the caller.
 */
package jp.co.nordalio.pos.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 共通ダイアログを作成して表示するマネージャークラス
 */
public class DialogManager {

    /**
     * Private constructor, because the class only offers static factory methods.
     */
    private DialogManager() {
    }

    /**
     * 競合しているレシートがあることを知らせるダイアログを作成して表示する
     * @param activity 表示元のアクティビティ
     * @return 表示したダイアログ
     */
    public static AlertDialog newConflictBillAlert(PosActivity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.alert_conflict_warning_title);
        builder.setMessage(R.string.alert_conflict_warning_message);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The OK button only closes the dialog and starts no other action.
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        // Shown before the method returns, so the caller gets a dialog that is already on screen,
        // which Android requires to happen on the UI thread.
        dialog.show();
        return dialog;
    }
}
