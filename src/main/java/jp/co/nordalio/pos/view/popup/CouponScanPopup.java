/*
 * Collects a coupon code, either from a scanner through searchCode or from the on-screen ten-key,
 * checks it against the local coupon table and, where needed, a remote usage-history call, then
 * hands the accepted coupon to the caller's ResultListener. Key presses go to
 * CustomTenKeyListener, which builds a grouped digit string, and Enter strips the spaces and calls
 * findCoupon. findCoupon disables the keypad and then either shows a non-cancelable error dialog,
 * whose OK re-enables the keypad, or shows the coupon name and enables the OK and cancel buttons.
 * OK returns the coupon and dismisses the popup, while cancel clears the entry for another try.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.j256.ormlite.android.AndroidConnectionSource;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.Date;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.SubtotalActivity;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.PosBillType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.CouponCheckResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.common.util.DateUtil;
import jp.co.nordalio.pos.dao.CouponDao;
import jp.co.nordalio.pos.entity.MCoupon;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;

/**
 * スキャナーでクーポンコードを入力するポップアップ
 */
public class CouponScanPopup extends PopupWindow {

    private CustomTenKeyManager tenkeyManager;

    /**
     * Held weakly so the popup does not keep the activity alive, and read back with get() at each
     * use.
     */
    private WeakReference<SubtotalActivity> activity;

    private ResultListener listener;

    private AQuery aq;

    private CustomTenKeyListener tenKeyListener;

    /**
     * Card number sent with the coupon code to the usage-history check.
     */
    private String cardNo;
    /**
     * SALE or RETURNED, which decides which validity checks findCoupon runs and which history
     * error message is shown.
     */
    private PosBillType mode;
    /**
     * Purchase amount compared against the coupon's minimum amount, in both modes.
     */
    private int amount;

    private View popupView;

    public CouponScanPopup(SubtotalActivity activity, String cardNo, PosBillType mode, int amount, ResultListener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
        this.cardNo = cardNo;
        this.mode = mode;
        this.amount = amount;
        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_coupon_scan_tenkey, null);

        ViewGroup vg = (ViewGroup)popupView.findViewById(R.id.popupTenKeyLinearLayout);
        this.aq = new AQuery(popupView);

        this.aq.id(R.id.popupTenkeyTitle).text(R.string.popup_coupon_scan_title);

        // クーポンコード入力TextView
        TextView empCodeTextView = (TextView) this.aq.id(R.id.couponCodeTextView).getTextView();
        // 色変更
        empCodeTextView.setBackgroundResource(R.drawable.choice_area_color);

        // 初期Viewをセット
        tenKeyListener = new CustomTenKeyListener(empCodeTextView);
        // The manager forwards key presses to tenKeyListener, so the listener must exist before
        // this line.
        tenkeyManager = new CustomTenKeyManager(activity, tenKeyListener);

        // テンキーサイズ計算
        if (!activity.checkDisplaySize()) {
            // Keypad sizing runs only when checkDisplaySize() returns false, matching the
            // smaller-margin branch in setWindowSize.
            tenkeyManager.calcSize(popupView.findViewById(R.id.popupTenKeyLinearLayout), false);
        }

        // テンキー部分を追加
        vg.addView(tenkeyManager.getView());

        // キャンセルボタン押下
        popupView.findViewById(R.id.tenkeyCancelImageButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ポップアップを解除
                dismiss();
            }
        });

        // ポップアップサイズ計算
        setWindowSize(activity, popupView);
    }

    /**
     * The popup itself fills the screen, and only the inner frameLayout is shrunk by fixed
     * margins. For example, a 1280x800 display gives 1030x650 when checkDisplaySize() is true and
     * 1250x780 otherwise.
     */
    private void setWindowSize(SubtotalActivity activity, View v) {

        // デバイスサイズ取得
        WindowManager windowManager = (WindowManager)activity.getSystemService(Service.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);

        setContentView(v);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // レイアウト部分のサイズを変更
        View layout = v.findViewById(R.id.frameLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();

        if (activity.checkDisplaySize()) {
            // デバイスサイズから一定数マイナス
            params.width = point.x - 250;
            params.height = point.y - 150;
        } else {
            // デバイスサイズから一定数マイナス
            params.width = point.x - 30;
            params.height = point.y - 20;
        }
        layout.setLayoutParams(params);
    }

    /**
     * Outside touches are allowed, and the popup is centred over the given anchor view.
     */
    public void showPopupTenKey(View v) {
        setAnimationStyle(R.style.AnimationPopup);
        setOutsideTouchable(true);
        showAtLocation(v, Gravity.CENTER, 0, 0);
    }

    /**
     * クーポンコード検索
     *
     * @param code
     */
    public void searchCode(String code) {

        // A scanned code is shown as is and searched without removing spaces. The listener's sum
        // is not updated, so a later key press overwrites the shown code with the digits typed so
        // far.
        if (StringUtils.isEmpty(code) == false) {
            this.aq.id(R.id.couponCodeTextView).text(code);
            findCoupon(code);
        }
    }

    /**
     * クーポン検索
     */
    private void findCoupon(final String code) {

        // Blocks further key input while the lookup runs. Every outcome either re-enables the
        // keypad through the error dialog's OK or leaves it off while the coupon buttons are
        // active.
        tenkeyManager.disable();

        PosActivity ac = activity.get();
        DatabaseHelper helper = new DatabaseHelper(ac);
        AndroidConnectionSource connectionSource =
                new AndroidConnectionSource(helper);

        try {

            // クーポンを取得
            CouponDao dao = new CouponDao(connectionSource);
            MCoupon coupon = dao.findByCode(code);

            // Checks run in a fixed order: not found, then the date range (SALE only), then the
            // minimum amount, then the history check. The first check that fails shows its error,
            // and the later ones are skipped.
            if (coupon == null) {
                // 見つからない場合エラーを表示
                errorResult(R.string.coupon_not_found, ac.getString(R.string.coupon_not_found_message));
            } else {

                // サービス開始日付を取得
                Date today = DateUtil.toDate(PrefKey.START_SERVICE_DATE.getString(ac), DateUtil.Format.FORMAT_YYYYMMDD);

                // 有効期限チェック
                if (mode == PosBillType.SALE && (today.getTime() < coupon.getStartDate() || coupon.getEndDate() < today.getTime())) {

                    // 有効期限エラー
                    String from = DateUtil.format(coupon.getStartDate(), DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
                    // The validity window is tested against the stored service start date, not the
                    // device clock. A coupon whose end date is before that date fails in SALE mode
                    // but is allowed through in RETURNED mode.
                    String to = DateUtil.format(coupon.getEndDate(), DateUtil.Format.FORMAT_YYYYMMDD_WITH_SEPARATE);
                    errorResult(R.string.coupon_expired, ac.getString(R.string.coupon_expired_message, from, to));
                } else if (amount < coupon.getCouponMinimumAmount()) {

                    // 最低購入金額エラー
                    errorResult(R.string.coupon_minimum_error
                            , ac.getString(R.string.coupon_minimum_error_message
                                    , CommaUtil.withComma(coupon.getCouponMinimumAmount()), CommaUtil.withComma(amount)));
                } else if (mode == PosBillType.SALE && coupon.getLimitFlg() == 1) {

                    // 回数制限チェックが必要な場合
                    checkHistory(coupon);
                } else if (mode == PosBillType.RETURNED) {
                    // A return always needs the history call, whatever limitFlg holds, so the
                    // server can reject a coupon that has already been returned.
                    checkHistory(coupon);
                } else {
                    // 問題なければOK
                    dispCoupon(coupon);
                }
            }
        } catch (SQLException e) {
            // A database error uses the not-found title but a separate read-failure message.
            errorResult(R.string.coupon_not_found, ac.getString(R.string.coupon_read_message));
        } finally {
            // Closes the helper once the synchronous lookup ends. checkHistory makes no use of it,
            // so its asynchronous callback is not affected.
            helper.close();
        }
    }

    /**
     * エラーダイアログ表示
     *
     * @param title
     * @param msg
     */
    private void errorResult(int title, String msg) {
        // setCancelable(false) makes OK the only way out, which guarantees the keypad is turned
        // back on after every error.
        new AlertDialog.Builder(this.activity.get())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // OKが押下されたらテンキーを有効に戻す
                        tenkeyManager.able();
                    }
                }).show();
    }

    /**
     * 使用可か履歴を確認
     */
    private void checkHistory(final MCoupon coupon) {

        // 回数確認
        ApiManager.checkCouponHistory(this.cardNo, coupon.getCouponCode(), this.mode, this.activity.get(), new ApiResultListener<CouponCheckResultJsonModel>() {

            @Override
            public void onSuccess(CouponCheckResultJsonModel result) {

                // Any resultType other than the SUCCESS code is treated as a usage-limit
                // rejection.
                if (result.resultType == ResultCode.SUCCESS.getInt()) {

                    // 使用回数OKの場合
                    dispCoupon(coupon);
                } else {

                    // 使用回数NGの場合
                    if (mode == PosBillType.SALE) {
                        // The message names the shop, the shop code and the receipt date returned
                        // by the server for the earlier use.
                        errorResult(R.string.coupon_use_error, activity.get().getString(R.string.coupon_use_error_message, result.shopCode, result.shopName, result.receiptDate));
                    } else {

                        // 返品後の再返品はエラーメッセージを変える
                        errorResult(R.string.coupon_use_return_error, activity.get().getString(R.string.coupon_use_return_error_message));
                    }
                }
            }

            @Override
            public void onFailed(ApiResultModel result) {
                // A failed call shows a network error, and OK re-enables the keypad so the code
                // can be entered again.
                errorResult(R.string.coupon_network_error, activity.get().getString(R.string.coupon_network_error_message));
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * クーポン情報を表示し、OK、キャンセルボタンを有効化
     */
    private void dispCoupon(MCoupon coupon) {

        // Shows the name so the operator can confirm the coupon before pressing OK.
        this.aq.id(R.id.couponNameTextView).text(coupon.getCouponName());

        changeButtonStatus(coupon);
    }

    /**
     * OK、キャンセルボタンを有効化
     *
     * @param coupon クーポン情報
     */
    private void changeButtonStatus(final MCoupon coupon) {

        // Keeps the keypad off while a coupon awaits confirmation, so the code cannot change under
        // the enabled OK button.
        tenkeyManager.disable();

        // ボタンを有効にする
        popupView.findViewById(R.id.cancelButton).setEnabled(true);
        // Each call replaces the listeners on both buttons, so OK always returns the coupon found
        // most recently.
        popupView.findViewById(R.id.okButton).setEnabled(true);

        // キャンセルボタン押下時の処理
        popupView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  入力を削除
                tenKeyListener.onClear();

                // クーポン情報を削除
                TextView name = (TextView)popupView.findViewById(R.id.couponNameTextView);
                // Clearing the name, the input, and the button states together puts the popup back
                // to its state before the search.
                name.setText("");

                // テンキーを有効にする
                tenkeyManager.able();

                // ボタンを無効にする
                popupView.findViewById(R.id.cancelButton).setEnabled(false);
                popupView.findViewById(R.id.okButton).setEnabled(false);
            }
        });

        // OKボタン押下時の処理
        popupView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 値をセットして戻り実行
                listener.setArgs(coupon);
                // setArgs is called before getResult so the listener has the coupon when it
                // produces its result.
                listener.getResult();

                dismiss();
            }
        });
    }

    /**
     * テンキー押下時の動作アクション
     */
    private class CustomTenKeyListener implements TenKeyListener {

        /** クーポンコード入力TextView */
        private TextView couponCodeTextView;

        /** 値を反映させるTextView */
        private TextView targetView;

        /** 現在の値 */
        String sum;

        /**
         * Input always goes to the coupon code field, because targetView is set only here.
         */
        private CustomTenKeyListener(TextView couponCodeTextView) {

            this.couponCodeTextView = couponCodeTextView;

            // 初期値としてクーポンコード入力欄をセット
            this.targetView = couponCodeTextView;

            this.sum = "";
        }

        /**
         * 1～9と0を押した時
         */
        public void onNumber(int no) {

            // クーポンコード入力欄の場合は桁数と区切りを制御
            if (targetView.getId() == couponCodeTextView.getId()) {

                // Caps the code at 13 digits, counting only digits and not separator spaces.
                if (sum.replace(" ", "").length() >= 13) {
                    // 13文字以上の場合は返す
                    return;
                }

                // Inserts a two-space separator after every fourth digit. For example, typing 1
                // through 6 produces "1234  56", and a full code reads as groups of 4, 4, 4 and 1.
                if (sum.length() != 0 && sum.replace(" ", "").length() % 4 == 0) {
                    // 空白を追加
                    sum += "  ";
                }
            }
            // 入力された数字を追加
            sum += no;

            targetView.setText(sum);
        }

        public void onClear() {
            // クリア押下時
            targetView.setText("");
            sum = "";
        }

        /**
         * Removes the last digit, and if that leaves a trailing separator, removes it too, so
         * "1234  5" becomes "1234".
         */
        public void onBackSpace() {
            if (sum.length() != 0) {
                // 後ろから１文字削除
                sum = sum.substring(0, sum.length() - 1).replaceAll("\\s{2}$", "");

                if (sum.length() == 0) {
                    sum = "";
                }

                targetView.setText(sum);
            }
        }

        public void onPersent() {

        }

        public void onThousand() {
        }

        /**
         * Each zero goes through onNumber, so the grouping and the 13-digit cap apply. At 12
         * digits only one zero is added.
         */
        public void onZero() {
            onNumber(0);
            onNumber(0);
        }

        public void onEnter() {
            // クーポンを検索
            String code = this.couponCodeTextView.getText().toString().replace(" ", "");
            if (StringUtils.isNotEmpty(code)) {
                findCoupon(code);
            }
        }

        public void dispose() {
        }
    }
}
