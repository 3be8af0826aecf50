/*
 * Spinner dialog that cannot be dismissed, shown while printing or communicating. It starts with
 * the generic printing title and message. Each to…Dialog method replaces both texts with those for
 * one specific slip, so a caller builds the dialog once and retitles it before each print.
 */
package jp.co.nordalio.pos.printer.process;

import android.app.ProgressDialog;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;

/**
 * 印刷・通信処理中に表示する待機ダイアログ
 * 初期状態は「印刷中」の表示。to～Dialog()で印刷する帳票に合わせた表示に切り替える。
 */
@SuppressWarnings("deprecation")
public class ProcessWaitingDialog extends ProgressDialog {

    private PosActivity activity;

    public ProcessWaitingDialog(PosActivity activity) {
        super(activity);
        this.activity = activity;
        // Spinner style needs no progress value.
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 処理が終わるまで閉じられないようにする
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        change(R.string.printer_process, R.string.printer_process_message);
    }

    /** レシート印刷中の表示にする */
    public void toReceiptDialog() {
        change(R.string.printer_receipt_process, R.string.printer_receipt_process_message);
    }

    /** ポイントレシート印刷中の表示にする */
    public void toPointReceiptDialog() {
        change(R.string.printer_point_receipt_process, R.string.printer_point_receipt_process_message);
    }

    /** ポイント明細印刷中の表示にする */
    public void toPointDetailReceiptDialog() {
        change(R.string.printer_point_detail_receipt_process, R.string.printer_point_detail_receipt_process_message);
    }

    /** ポイント利用票印刷中の表示にする */
    public void toPointVoteReceiptDialog() {
        change(R.string.printer_point_vote_receipt_process, R.string.printer_point_vote_receipt_process_message);
    }

    /** クーポン利用票印刷中の表示にする */
    public void toCouponVoteReceiptDialog() {
        change(R.string.printer_coupon_vote_receipt_process, R.string.printer_coupon_vote_receipt_process_message);
    }

    /**
     * Resolves both string resources through the owning activity and sets title and message
     * together, so the two always belong to the same slip.
     */
    private void change(int titleId, int messageId) {
        setTitle(activity.getString(titleId));
        setMessage(activity.getString(messageId));
    }
}
