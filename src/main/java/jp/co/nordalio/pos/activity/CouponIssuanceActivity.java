/*
 * Issues a coupon for a scanned QR code on behalf of a chosen staff member. The staff button opens
 * a StaffSelectPopup, whose result fills staffModel and the code and name labels. onKey routes
 * scanned text on Enter either to the open popup as an employee code or to the QR field. The
 * coupon button needs both staffModel and a QR code before it calls ApiManager.issueCoupon. A
 * success with error_code "0" clears all inputs, and every response is shown in a dialog.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.entity.MEmployee;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CouponIssueResultJsonModel;
import jp.co.nordalio.pos.model.PicModel;
import jp.co.nordalio.pos.view.DsToast;
import jp.co.nordalio.pos.view.listener.ResultListener;
import jp.co.nordalio.pos.view.popup.StaffSelectPopup;

import org.apache.commons.lang3.StringUtils;

/**
 * Class Name：クーポン発行
 */
public class CouponIssuanceActivity extends PosActivity {

    private StaffSelectPopup pop;
    /**
     * Null until a staff member is chosen; the coupon button refuses to issue while it is null,
     * and it is reset after a successful issue.
     */
    private PicModel staffModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_issuance);

        setPosTitle(R.string.title_coupon_issuance);

        // When checkDisplaySize is false, the staff button gets 5px side padding and the coupon
        // button loses 5px of top and bottom padding.
        if (!checkDisplaySize()) {
            Button btn = q.id(R.id.staffSelectBtn).getButton();
            btn.setPadding(5, btn.getPaddingTop(), 5, btn.getPaddingBottom());

            btn = q.id(R.id.couponBtn).getButton();
            btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop() - 5, btn.getPaddingRight(), btn.getPaddingBottom() - 5);
        }

        setClickEvent();
    }

    /**
     * イベント設定
     */
    private void setClickEvent() {
        ((PosQuery) q.id(R.id.staffSelectBtn)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each click, and the field keeps the latest one so onKey
                // can send scanned codes to it while it shows.
                pop = new StaffSelectPopup(CouponIssuanceActivity.this, new ResultListener() {
                    @Override
                    public void getResult() {
                        // The listener's first argument is the chosen employee; it may be null,
                        // which setEmployeeData handles by clearing the selection.
                        MEmployee employee = (MEmployee) getArgs()[0];
                        setEmployeeData(employee);
                    }
                });
                pop.setOutsideTouchable(true);
                pop.showPopupTenKey(v);
            }
        });

        ((PosQuery) q.id(R.id.couponBtn)).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qrCode = ((PosQuery) q.id(R.id.qrCodeTextView)).getText().toString();
                // Staff is checked before the QR code, so with both missing only the staff warning
                // appears.
                if (staffModel == null) {
                    DsToast.makeText(CouponIssuanceActivity.this, R.string.toast_employee_code_empty, Toast.LENGTH_LONG, 20).show();
                } else if (StringUtils.isEmpty(qrCode)) {
                    DsToast.makeText(CouponIssuanceActivity.this, R.string.toast_qr_code_empty, Toast.LENGTH_LONG, 20).show();
                } else {
                    ApiManager.issueCoupon(qrCode, staffModel.getCode(), CouponIssuanceActivity.this, new ApiResultListener<CouponIssueResultJsonModel>() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onSuccess(CouponIssueResultJsonModel model) {
                            // Only error_code "0" clears the staff and the fields; any other code
                            // keeps them so the user can retry.
                            if (StringUtils.equals(model.error_code, "0")) {
                                staffModel = null;
                                ((PosQuery) q.id(R.id.empCodeTextView)).text("");
                                ((PosQuery) q.id(R.id.staffNameTextView)).text("");
                                ((PosQuery) q.id(R.id.qrCodeTextView)).text("");
                            }

                            // An empty result_code means the call itself went through, so the
                            // API's error_code and message are shown. Otherwise result_code is
                            // shown with the generic network error text.
                            if (StringUtils.isEmpty(model.result_code)) {
                                showResultDialog(model.error_code, model.message);
                            } else {
                                showErrorDialog(model.result_code, getString(R.string.toast_network_error_msg));
                            }
                        }

                        @Override
                        public void onFailed(ApiResultModel<CouponIssueResultJsonModel> model) {
                            // A transport failure only shows a toast and leaves every field as it
                            // was.
                            DsToast.makeText(CouponIssuanceActivity.this, R.string.toast_network_error_msg, Toast.LENGTH_LONG, 20).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * クーポン発行結果（APIでエラ発生していない）
     *
     * @param errorcode
     * @param message
     */
    private void showResultDialog(String errorcode, String message) {
        // "0" gets the success title and no icon (iconId stays 0). "1" gets the error title with
        // the alert icon, and any other code, such as "2", gets the error title with the error
        // icon.
        int title;
        int iconId = 0;
        if (StringUtils.equals(errorcode, "0")) {
            title = R.string.alert_coupon_issue_title;
        } else {
            title = R.string.alert_coupon_issue_error_title;
        }
        if (!StringUtils.equals(errorcode, "0")) {
            if (StringUtils.equals(errorcode, "1")) {
                iconId = R.drawable.alert;
            } else {
                iconId = R.drawable.error;
            }
        }
        // The message goes through convertMessage, so each sentence appears on its own line.
        showDialog(getString(title), getString(R.string.alert_coupon_issue_msg, errorcode, convertMessage(message)), iconId);
    }

    /**
     * クーポン発行結果（APIでエラ発生している）
     *
     * @param errorcode 戻り値コード
     * @param message   メッセージ
     */
    private void showErrorDialog(String errorcode, String message) {
        String title = getString(R.string.alert_coupon_issue_error_title);
        String msg = getString(R.string.alert_coupon_issue_error_msg, errorcode, message);
        showDialog(title, msg, R.drawable.error);
    }

    /**
     * ダイアログ表示
     *
     * @param title
     * @param msg
     */
    private void showDialog(String title, String msg, int iconId) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        // 0 means no icon, as in the success case.
        if (iconId != 0) {
            alert.setIcon(iconId);
        }
        alert.setMessage(msg);
        // The OK button does nothing but close the dialog.
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alert.show();
    }

    /**
     * 改行設定
     *
     * @param message
     * @return
     */
    private String convertMessage(String message) {
        // Drops a trailing "。" and then turns each remaining "。" into a line break, so "A。B。"
        // becomes "A\nB". A null message stays null.
        if (StringUtils.endsWith(message, "。")) {
            message = StringUtils.chop(message);
        }
        return StringUtils.replace(message, "。", "\n");
    }

    /**
     * Key入力時の処理
     *
     * @param v        フォーカスのView
     * @param keyCode  キー
     * @param keyEvent キーイベント
     * @return false
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
        // Removes spaces and commas from the focused view's text, so "12 3,4" becomes "1234".
        String code = q.id(v).getText().toString().replaceAll(" ", "").replace(",", "").trim();

        // On Enter key-down, the code goes to the popup when it is showing, shortened by
        // EmployeeCodeCut. Otherwise it fills the QR field.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (pop != null && pop.isShowing()) {
                    EmployeeManager employeeManager = new EmployeeManager(this, 0);
                    code = employeeManager.EmployeeCodeCut(CouponIssuanceActivity.this, code);
                    pop.setEmployeeCode(code);
                } else {
                    ((PosQuery) q.id(R.id.qrCodeTextView)).text(code);
                }
            }
        }else {
            // On Enter with any other action, such as key-up, the focused view is emptied so the
            // next scan starts from blank text.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                ((PosQuery) q.id(v)).text("");
            }
        }
        // Returns false so the key event still goes on to normal handling.
        return false;
    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    private void setEmployeeData(MEmployee employee) {
        if (employee != null) {
            // Name and changed name both come from getEmployeeName, so they are always equal here.
            String seller = employee.getEmployeeName();
            String empName = employee.getEmployeeName();
            Long sellerId = employee.getEmployeeId();
            String receiptDispName = employee.getReceiptDispName();
            staffModel = new PicModel();
            staffModel.setEmployeeId(sellerId);
            staffModel.setName(seller);
            staffModel.setChangedEmployeeName(empName);
            staffModel.setCode(employee.getCode());
            staffModel.setReceiptDispName(receiptDispName);
            ((PosQuery)q.id(R.id.empCodeTextView)).text(employee.getCode());
            ((PosQuery)q.id(R.id.staffNameTextView)).text(empName);
        } else {
            // A null employee clears the selection and labels and shows a centered "not found"
            // toast.
            staffModel = null;
            ((PosQuery)q.id(R.id.empCodeTextView)).text("");
            ((PosQuery)q.id(R.id.staffNameTextView)).text("");
            Toast toast = DsToast.makeText(this, R.string.pic_no_exist, Toast.LENGTH_LONG, 20);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
