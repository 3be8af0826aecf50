/*
 * Looks up a STORES member by card number: digits typed on the ten-key, or a number passed to
 * findCustomerInfo, go to ApiManager.findStoresCustomer, and a successful answer becomes the
 * CustomerModel held in customerModel. OK and the clear button are enabled only while
 * customerModel is set. Editing the number drops the found member, so OK can hand over only the
 * member from the last lookup with no edit since. OK passes the member as the listener's argument
 * and closes the popup, and the ten-key stays disabled while a request is out.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.stores.StoresCustomerReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;

/**
 * STORES会員検索ポップアップ
 * 会員番号をテンキーまたはスキャン(findCustomerInfo)で入力し、STORES会員照会APIで会員を検索する。
 * OKボタンで検索した会員をResultListenerの引数[0](CustomerModel)に渡して閉じる。
 */
public class StoresCustomerSearchPopup extends PopupWindow {

    private PosActivity activity;

    private View popupView;

    private TextView cardNoView;

    private CustomTenKeyManager tenKeyManager;

    /** 検索した会員 */
    private CustomerModel customerModel;

    public StoresCustomerSearchPopup(final PosActivity activity, final ResultListener listener) {
        // Built on the application context, while the activity is kept for inflating views,
        // reading strings and showing the error dialog.
        super(activity.getApplicationContext());
        this.activity = activity;
        popupView = LayoutInflater.from(activity).inflate(R.layout.dialog_customer, null);
        ((TextView) popupView.findViewById(R.id.popupTenkeyTitle)).setText(R.string.customer_dialog_titile);
        // ポイント明細はOM会員のみ
        popupView.findViewById(R.id.printPointDetail).setVisibility(View.GONE);
        cardNoView = (TextView) popupView.findViewById(R.id.cardNoTextView);
        cardNoView.setBackgroundResource(R.drawable.choice_area_color);

        tenKeyManager = new CustomTenKeyManager(activity, new CardNoTenKeyListener());
        tenKeyManager.calcSize(popupView.findViewById(R.id.popupTenKeyLinearLayout), false);
        ((ViewGroup) popupView.findViewById(R.id.popupTenKeyLinearLayout)).addView(tenKeyManager.getView());

        // This button clears the lookup and keeps the popup open; only the ten-key's cancel image
        // button closes it.
        popupView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
        popupView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a lookup has succeeded; setButtonEnabled also keeps the
                // button disabled until then.
                if (customerModel != null) {
                    listener.setArgs(customerModel);
                    listener.getResult();
                    dismiss();
                }
            }
        });
        ImageButton cancel = (ImageButton) popupView.findViewById(R.id.tenkeyCancelImageButton);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Both buttons start disabled, since no member has been found yet.
        setButtonEnabled(false);

        setContentView(popupView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void showPopupTenKey(View view) {
        setAnimationStyle(R.style.AnimationPopup);
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 会員番号でSTORES会員を検索し、結果を表示します。
     * @param cardNo 会員番号
     */
    public void findCustomerInfo(String cardNo) {
        // Any earlier result is dropped before the request is sent, so a failed or not-found
        // answer leaves OK disabled.
        customerModel = null;
        setButtonEnabled(false);
        // Shows the number as passed, which is how a number from outside the ten-key reaches the
        // field.
        cardNoView.setText(cardNo);
        ((TextView) popupView.findViewById(R.id.customerNameTextView)).setText("");
        ((TextView) popupView.findViewById(R.id.pointTextView)).setText("");

        // The ten-key stays off until onSuccess, onFailed or onCancel turns it back on, so the
        // number cannot be edited while an answer is pending.
        tenKeyManager.disable();
        boolean result = ApiManager.findStoresCustomer(cardNo, activity, new ApiResultListener<StoresCustomerReferenceResultJsonModel>() {
            @Override
            public void onSuccess(StoresCustomerReferenceResultJsonModel model) {
                tenKeyManager.able();
                // An answer with no shop_card_id means no member. The server's err_msg is shown
                // when it has one, otherwise the app's default text, and customerModel stays null.
                if (StringUtils.isEmpty(model.shop_card_id)) {
                    // 会員が見つからない
                    showErrorDialog(StringUtils.isEmpty(model.err_msg)
                            ? activity.getString(R.string.alert_none_customerData_error_message) : model.err_msg);
                    return;
                }
                customerModel = new CustomerModel(model);
                // The field is rewritten with the card number the answer carries, not the typed
                // text.
                cardNoView.setText(customerModel.getCardNo());
                ((TextView) popupView.findViewById(R.id.pointTextView)).setText(CommaUtil.withComma(customerModel.getPoint()));
                setButtonEnabled(true);
            }

            @Override
            public void onFailed(ApiResultModel<StoresCustomerReferenceResultJsonModel> model) {
                tenKeyManager.able();
                // Shows the shared network error through OmManager; the earlier member was already
                // dropped before the request.
                OmManager.networkError(activity);
            }

            @Override
            public void onCancel() {
                tenKeyManager.able();
            }
        });
        // 未入力で検索されなかった場合
        if (!result) {
            // No callback will run in this case, so the ten-key has to be turned back on here.
            tenKeyManager.able();
        }
    }

    /**
     * Empties the number, name and points, forgets the found member, disables both buttons and
     * turns the ten-key back on. Both the clear button and the C key use it.
     */
    private void clear() {
        customerModel = null;
        cardNoView.setText("");
        ((TextView) popupView.findViewById(R.id.customerNameTextView)).setText("");
        ((TextView) popupView.findViewById(R.id.pointTextView)).setText("");
        setButtonEnabled(false);
        tenKeyManager.able();
    }

    /** 番号が変わったら、見つけた会員は使わない（OKで前の会員を渡さない） */
    private void dropFoundCustomer() {
        // Acts only while a member is held, so typing before any lookup leaves the buttons as they
        // are.
        if (customerModel != null) {
            customerModel = null;
            setButtonEnabled(false);
        }
    }

    /**
     * OK and the clear button are switched together, so clearing is offered only when there is a
     * found member to clear.
     */
    private void setButtonEnabled(boolean enabled) {
        popupView.findViewById(R.id.okButton).setEnabled(enabled);
        popupView.findViewById(R.id.cancelButton).setEnabled(enabled);
    }

    private void showErrorDialog(String message) {
        // Not cancelable: it goes away only through its OK button, which has no handler of its
        // own.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_none_customerData_error_title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    /**
     * 会員番号入力用のテンキー処理
     */
    private class CardNoTenKeyListener implements TenKeyListener {

        @Override
        public void onNumber(int value) {
            // Unlike the staff code, there is no digit limit here. Any press after a successful
            // lookup withdraws that member first. Example: with a member found for "1234",
            // pressing 5 gives "12345", and OK stays disabled until ENTER searches again.
            dropFoundCustomer();
            cardNoView.setText(cardNoView.getText().toString() + value);
        }

        @Override
        public void onZero() {
            // The double-zero key is two single zeros, and each one drops the found member just as
            // a single press would.
            onNumber(0);
            onNumber(0);
        }

        @Override
        public void onBackSpace() {
            String cardNo = cardNoView.getText().toString();
            if (cardNo.length() > 0) {
                // The member is dropped only when a digit is actually removed; backspace on an
                // empty field changes nothing.
                dropFoundCustomer();
                cardNoView.setText(cardNo.substring(0, cardNo.length() - 1));
            }
        }

        @Override
        public void onClear() {
            clear();
        }

        @Override
        public void onEnter() {
            String cardNo = cardNoView.getText().toString();
            // An empty field is never sent to the API from the ten-key.
            if (cardNo.length() != 0) {
                findCustomerInfo(cardNo);
            }
        }

        /**
         * The thousand, percent and dispose keys do nothing here.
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
