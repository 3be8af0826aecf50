/*
 * Shows a ten-key popup for typing a staff code, looks the code up through EmployeeManager and
 * passes the found MEmployee, or null, to the ResultListener with setArgs and then getResult. Key
 * presses edit the code TextView through the inner CodeTenKeyListener, and its ENTER calls
 * setEmployeeCode. That method is public, so a code from outside the ten-key can take the same
 * path. On a match the popup closes; on a miss the field is emptied so the code can be typed
 * again.
 */
package jp.co.nordalio.pos.view.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.EmployeeDto;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.view.listener.ResultListener;

/**
 * 担当者選択ポップアップ
 * 社員コードをテンキーまたはバーコード(setEmployeeCode)で入力し、担当者マスタから担当者を検索する。
 * 結果はResultListenerの引数[0]に担当者(MEmployee、該当なしの場合はnull)を渡す。
 * 該当する担当者がいた場合はポップアップを閉じる。
 */
public class StaffSelectPopup extends PopupWindow {

    protected PosActivity activity;

    protected View popupView;

    /** 社員コードの表示欄 */
    private TextView codeView;

    /**
     * Told on every lookup, whether or not a staff member was found, so the caller has to handle a
     * null argument.
     */
    private ResultListener listener;

    public StaffSelectPopup(PosActivity activity, ResultListener listener) {
        // The activity serves both as the popup's context and as the hosting screen, and the title
        // is the staff-select string.
        this(activity, activity, R.string.staff_select_title, listener);
    }

    /**
     * @param context ポップアップのコンテキスト
     * @param activity 表示するアクティビティ
     * @param titleId タイトル
     * @param listener 検索結果を受け取るリスナー
     */
    protected StaffSelectPopup(Context context, PosActivity activity, int titleId, ResultListener listener) {
        super(context);
        this.activity = activity;
        this.listener = listener;

        popupView = LayoutInflater.from(activity).inflate(R.layout.popup_seller_tenkey, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(titleId);
        ((TextView) popupView.findViewById(R.id.empCodeDescriptionTextView)).setText(R.string.input_seller_code_description);
        codeView = (TextView) popupView.findViewById(R.id.empCodeTextView);
        codeView.setBackgroundResource(R.drawable.choice_area_color);

        CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(activity, new CodeTenKeyListener());
        // The ten-key is sized against its container before its view is added to that container.
        tenKeyManager.calcSize(popupView.findViewById(R.id.popupTenKeyLinearLayout), false);
        ((ViewGroup) popupView.findViewById(R.id.popupTenKeyLinearLayout)).addView(tenKeyManager.getView());

        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupTenKey(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        // Centred in the window that holds the given view, so any view on the showing screen can
        // serve as the anchor.
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 社員コードで担当者を検索し、結果を返します。
     * @param code 社員コード（桁数不足でnullの場合は該当なし）
     */
    public void setEmployeeCode(String code) {
        codeView.setText(code == null ? "" : code);
        // A new EmployeeManager is made for each lookup. A null DTO and a DTO holding no employee
        // both end in the no-match branch below.
        EmployeeDto employeeDto = new EmployeeManager(activity, 0).loadEmployee(code);
        MEmployee employee = employeeDto == null ? null : employeeDto.getEmployee();
        // The listener runs before the popup closes or the field is cleared, so it sees the result
        // while the typed code is still shown.
        listener.setArgs(employee);
        listener.getResult();
        if (employee != null) {
            dismiss();
        } else {
            // 該当なしの場合は入力し直せるようにする
            codeView.setText("");
        }
    }

    /**
     * 社員コード入力用のテンキー処理
     */
    private class CodeTenKeyListener implements TenKeyListener {

        @Override
        public void onNumber(int value) {
            String code = codeView.getText().toString();
            // 社員コードの桁数まで入力できる
            if (code.length() < PrefKey.EMPLOYEE_CODE_DIGITS.getInt(activity)) {
                // The digit limit is read from preferences on every press. Example: with a limit
                // of 4, "123" plus 7 becomes "1237", and a fifth digit is ignored.
                codeView.setText(code + value);
            }
        }

        @Override
        public void onZero() {
            // The double-zero key adds each zero through onNumber, so each zero obeys the limit:
            // at "123" with a limit of 4, only one zero is added.
            onNumber(0);
            onNumber(0);
        }

        @Override
        public void onBackSpace() {
            String code = codeView.getText().toString();
            if (code.length() > 0) {
                codeView.setText(code.substring(0, code.length() - 1));
            }
        }

        @Override
        public void onClear() {
            codeView.setText("");
        }

        @Override
        public void onEnter() {
            String code = codeView.getText().toString();
            // An empty field is never sent to a lookup from the ten-key.
            if (code.length() != 0) {
                setEmployeeCode(code);
            }
        }

        /**
         * The thousand, percent and dispose keys have no use for a staff code and do nothing.
         */
        @Override
        public void onThousand() {
        }

        @Override
        public void onPersent() {
        }

        @Override
        public void dispose() {
        }
    }
}
