/*
 * Shows a popup where the operator types a phone number on a ten-key pad, looks up matching
 * customers, picks one from a list and returns it through a ResultListener. The isOm flag, fixed
 * at construction, chooses the lookup: OmManager's phone search or ApiManager's customer search.
 * On OK it either returns the selected model at once, or, when isOm is set, first fetches card and
 * point data through OmManager and refuses withdrawn or switched members. Enter starts a search
 * and disables the pad and both buttons. Tapping a row stores customerModel and enables the
 * buttons, and OK hands that stored model on.
 */
package jp.co.nordalio.pos.view.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.constant.KaiinStatusType;
import jp.co.nordalio.pos.common.constant.ResultCode;
import jp.co.nordalio.pos.common.listener.ApiResultListener;
import jp.co.nordalio.pos.common.listener.TenKeyListener;
import jp.co.nordalio.pos.common.model.CustomerJsonModel;
import jp.co.nordalio.pos.common.model.CustomerListJsonModel;
import jp.co.nordalio.pos.common.model.om.OmCustomerInfoModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPhoneReferenceResultJsonModel;
import jp.co.nordalio.pos.common.model.om.json.OmCustomerPointReferenceResultJsonModel;
import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.manager.ApiManager;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.OmManager;
import jp.co.nordalio.pos.model.ApiResultModel;
import jp.co.nordalio.pos.model.CustomerModel;
import jp.co.nordalio.pos.view.adapter.CustomerAdapter;
import jp.co.nordalio.pos.view.listener.ResultListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * A PopupWindow whose content is the inflated dialog_customer_phone layout, sized from the display
 * in the constructor.
 */
public class CustomerExchangeSearchPopup extends PopupWindow {

    /**
     * Root of the inflated layout. Every view lookup by id goes through it, including those made
     * from the inner ten-key listener and the API callbacks.
     */
    protected View popupTenKeyView;

    /**
     * Disabled while a search request is in flight and re-enabled by the result callbacks, so the
     * number can't change mid-search.
     */
    protected CustomTenKeyManager tenKeyManager;

    protected CustomerAdapter customerAdapter;

    protected PosActivity activity;

    /**
     * Set only by the adapter's row-selection callback. The OK handler passes whatever is stored
     * here to the listener or to sendOmApi.
     */
    private CustomerModel customerModel;

    /**
     * true sends searches and confirmation through OmManager; false uses ApiManager and returns
     * the selection directly.
     */
    private boolean isOm;

    /**
     * Upper bound on typed characters; onNumber stops appending once the text reaches 11.
     */
    private static final int PHONE_LENGTH = 11;

    /**
     * Wires the pieces in order: inflate the layout, attach the ten-key pad bound to the phone
     * text view, build the list adapter, hook up the buttons, then size the window from the
     * display.
     */
    public CustomerExchangeSearchPopup(final PosActivity activity, boolean isOm, final ResultListener listener) {
        // The window is built on the application context. The layout is inflated from the activity
        // itself below.
        super(activity.getApplicationContext());
        this.activity = activity;
        this.isOm = isOm;
        // レイアウト取得
        popupTenKeyView = LayoutInflater.from(activity).inflate(R.layout.dialog_customer_phone, null);

        //入力文字を表示するテキストビュー
        TextView inputTargetView = (TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView);
        TextView popupTenkeyTitle = (TextView) popupTenKeyView.findViewById(R.id.popupTenkeyTitle);
        popupTenkeyTitle.setText(R.string.search_phone);

        //ポップアップ部分
        ViewGroup popupTenKey = (ViewGroup) popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout);

        //顧客検索イベントクラスインスタンス
        final CustomTenKeyListener tenKeyListener = new CustomTenKeyListener(inputTargetView);

        //テンキーのインスタンスを作成して共通処理を指定する。
        tenKeyManager = new CustomTenKeyManager(activity, tenKeyListener);
        tenKeyManager.calcSize(popupTenKeyView.findViewById(R.id.popupTenKeyLinearLayout), false);

        //CustomViewを所定の位置にセット
        popupTenKey.addView(tenKeyManager.getView());

        // Creates customerAdapter, which the Cancel handler, the ten-key listener and both search
        // callbacks all use.
        createCustomerListView(activity);

        popupTenKeyView.findViewById(R.id.printPointDetail).setVisibility(View.INVISIBLE);

        // キャンセルボタン押下
        popupTenKeyView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClear empties the typed number, card number and list. The remaining steps
                // re-enable the pad, disable both buttons and drop the adapter's selection.
                tenKeyListener.onClear();
                tenKeyManager.able();
                popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
                customerAdapter.customerNotSelected();
                customerAdapter.clear();
                customerAdapter.notifyDataSetChanged();
            }

        });

        // OKボタン押下(選択した顧客を返す)
        popupTenKeyView.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // On the OM path the popup closes only after sendOmApi's server check accepts the
                // member; otherwise it closes right after returning the model.
                if (isOm) {
                    sendOmApi(customerModel, listener);
                } else {
                    listener.setArgs(customerModel);
                    listener.getResult();
                    dismiss();
                }
            }
        });

        inputTargetView.setBackgroundResource(R.drawable.choice_area_color);

        //カード番号　初期表示で隠す
        popupTenKeyView.findViewById(R.id.cardNoLayout).setVisibility(View.INVISIBLE);

        // getSize yields the display size in pixels. With 1280x800, the height becomes 800-80=720
        // and the width 1280-200=1080 on wide displays or 1280-70=1210 otherwise.
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        setContentView(popupTenKeyView);
        setHeight(size.y - 80);

        if (activity.checkDisplaySize()) {
            setWidth(size.x - 200);
        } else {
            setWidth(size.x - 70);
        }
        // Lets a touch outside the popup's bounds reach it, as set by PopupWindow.
        setOutsideTouchable(true);

        // The close icon dismisses without calling the listener, so no customer is returned.
        ImageButton button = (ImageButton) popupTenKeyView.findViewById(R.id.tenkeyCancelImageButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // On narrower displays the customer info block gets a top padding of 5 and the list header
        // loses its top margin, leaving more height for the list.
        if (activity.checkDisplaySize()) {
            //画面が広い場合は処理が無い
        } else {
            LinearLayout customerInfoLayout = (LinearLayout) popupTenKeyView.findViewById(R.id.customerInfoLayout);
            customerInfoLayout.setPadding(customerInfoLayout.getPaddingLeft(), 5, customerInfoLayout.getPaddingRight(), 0);
            LinearLayout customerListHeader = (LinearLayout) popupTenKeyView.findViewById(R.id.customerListHeader);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customerListHeader.getLayoutParams();
            layoutParams.topMargin = 0;
            customerListHeader.setLayoutParams(layoutParams);
        }
    }

    /**
     * Applies the popup animation and centres the window over the window that holds the given
     * view.
     */
    public void showPopupTenKey(View view) {

        setAnimationStyle(R.style.AnimationPopup);

        //ポップウィンドウの表示
        showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void createCustomerListView(PosActivity activity) {
        ListView customerListView = (ListView) popupTenKeyView.findViewById(R.id.customerListView);

        // The adapter calls back with the picked CustomerModel in getArgs()[0]. Storing it and
        // enabling both buttons is what makes OK usable.
        customerAdapter = new CustomerAdapter(activity, new ArrayList<CustomerModel>(), new ResultListener() {
            @Override
            public void getResult() {
                popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
                popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
                customerModel = (CustomerModel) getArgs()[0];
            }
        });
        customerListView.setAdapter(customerAdapter);
    }

    /**
     * An empty number does nothing. Otherwise the pad stays disabled until a callback re-enables
     * it.
     */
    private void findCustomerOmInfo(String phoneNumber, final PosActivity activity) {

        if (!StringUtils.isEmpty(phoneNumber)) {

            //テンキー無効
            tenKeyManager.disable();

            OmManager.sendSearchPhoneApi(activity, phoneNumber, new ApiResultListener<OmCustomerPhoneReferenceResultJsonModel>() {
                @Override
                public void onSuccess(OmCustomerPhoneReferenceResultJsonModel model) {
                    // A null rs_cust_info is treated like an empty list, so it ends in the
                    // not-found dialog with both buttons disabled.
                    if (model.result == ResultCode.SUCCESS.getInt()) {
                        List<CustomerModel> customerModels = new ArrayList<>();

                        if (model.rs_cust_info != null) {
                            for (OmCustomerInfoModel customerInfoModel : model.rs_cust_info) {
                                customerModels.add(new CustomerModel(customerInfoModel));
                            }
                        }

                        if (!customerModels.isEmpty()) {
                            tenKeyManager.able();
                            customerAdapter.clear();
                            customerAdapter.addAll(customerModels);
                        } else {
                            //会員情報はサーバにない
                            showNoneCustomerErrorDialog(activity);
                            tenKeyManager.able();
                            customerAdapter.clear();
                            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                            popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                            return;
                        }
                    } else {
                        // A non-success result code shows the server's error_code and error_info,
                        // then resets the pad, list and buttons like the not-found case.
                        OmManager.createOmErrorDialog(activity, model.error_code, model.error_info);
                        tenKeyManager.able();
                        customerAdapter.clear();
                        popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                        popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                        return;
                    }
                }

                @Override
                public void onFailed(ApiResultModel<OmCustomerPhoneReferenceResultJsonModel> model) {
                    // Transport failure: shows the OM network error, then empties the list and
                    // resets the pad and buttons.
                    OmManager.networkError(activity);
                    customerAdapter.clear();
                    tenKeyManager.able();
                    popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                    popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                    return;
                }

                // A cancelled request changes nothing here, so the pad keeps the disabled state
                // set before the call.
                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Same flow as the OM search, but ApiManager is called with an empty first argument and the
     * phone number, and notifyDataSetChanged is called explicitly.
     */
    private void findCustomerInfo(String phoneNumber, final PosActivity activity) {
        if (!StringUtils.isEmpty(phoneNumber)) {
            //テンキー無効
            tenKeyManager.disable();

            // The boolean tells whether the request was started; clearAdapter is called only when
            // it returns false.
            boolean result = ApiManager.findCustomerOmInfo("", phoneNumber, activity, new ApiResultListener<CustomerListJsonModel>() {
                @Override
                public void onSuccess(CustomerListJsonModel model) {
                    if (!model.getList().isEmpty()) {
                        List<CustomerModel> customerModels = new ArrayList<>();
                        for (CustomerJsonModel customerJsonModel : model.getList()) {
                            // Only rows with delFlg 0 are kept. If every row is flagged, the
                            // result is handled like no match.
                            if (customerJsonModel.delFlg == 0) {
                                customerModels.add(new CustomerModel(customerJsonModel));
                            }

                        }
                        if (!customerModels.isEmpty()) {
                            tenKeyManager.able();
                            customerAdapter.clear();
                            customerAdapter.addAll(customerModels);
                        } else {
                            //会員情報はサーバにない
                            showNoneCustomerErrorDialog(activity);
                            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                            popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                            tenKeyManager.able();
                            customerAdapter.clear();
                        }
                        customerAdapter.notifyDataSetChanged();
                    } else {
                        //会員情報無し
                        showNoneCustomerErrorDialog(activity);
                        tenKeyManager.able();
                        popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                        popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                        customerAdapter.clear();
                        customerAdapter.notifyDataSetChanged();

                    }
                }

                @Override
                public void onFailed(ApiResultModel<CustomerListJsonModel> model) {
                    popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
                    popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);
                    tenKeyManager.able();
                    customerAdapter.clear();
                    showNetworkErrorDialog(activity);
                }

                // A cancelled request re-enables the pad and clears the card number, keeping the
                // typed phone number.
                @Override
                public void onCancel() {
                    tenKeyManager.able();
                    ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
                }
            });
            if (!result) {
                clearAdapter();
            }
        }
    }

    /**
     * Re-enables the pad and empties the list.
     */
    private void clearAdapter() {
        tenKeyManager.able();
        customerAdapter.clear();
        customerAdapter.notifyDataSetChanged();
    }

    //検索した会員データがデータベース上にない場合のエラー
    private void showNoneCustomerErrorDialog(PosActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_none_customerData_error_title);
        alert.setMessage(R.string.alert_none_customerData_error_message);
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        final AlertDialog ad = alert.create();
        ad.show();
    }

    /**
     * Enables both buttons and fills card number, name and comma-grouped points from
     * customerModel, so customerModel must be set before calling.
     */
    private void ableBtn() {
        popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(true);
        popupTenKeyView.findViewById(R.id.okButton).setEnabled(true);
        ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText(customerModel.getCardNo());
        ((TextView) popupTenKeyView.findViewById(R.id.customerNameTextView)).setText(customerModel.getCustomerName());
        ((TextView) popupTenKeyView.findViewById(R.id.pointTextView)).setText(CommaUtil.withComma(customerModel.getPoint()));
    }

    /**
     * Non-cancelable network error alert, dismissed only by its OK button.
     */
    private void showNetworkErrorDialog(PosActivity activity) {
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(R.string.alert_network_error);
        alert.setMessage(R.string.alert_network_error_msg);
        alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        final AlertDialog ad = alert.create();
        ad.show();
    }

    //TenKeyListenerを実装してイベントを処理する
    private class CustomTenKeyListener implements TenKeyListener {

        /**
         * The phone-number text view. It holds the real input, and the search reads its text.
         */
        private TextView priceView;

        /**
         * Working copy of the typed number. onNumber reloads it from priceView before appending.
         */
        String sum;

        //画面のテキストビューを指定して表示させる
        private CustomTenKeyListener(TextView priceView) {
            this.priceView = priceView;
            sum = "";
        }

        @Override
        public void onNumber(int number) {
            // Reloads from the view and appends only while under 11 characters. With 11 digits
            // typed, a further digit leaves the text unchanged.
            sum = priceView.getText().toString();
            if (sum.length() < PHONE_LENGTH) {
                sum += number;
            }
            priceView.setText(sum);

        }

        @Override
        public void onPersent() {
            //%ボタン押下時。処理なし
        }

        /**
         * Besides clearing the input, this empties the card number and the result list, so no
         * result from the old number stays shown.
         */
        @Override
        public void onClear() {
            priceView.setText("");
            ((TextView) popupTenKeyView.findViewById(R.id.cardNoTextView)).setText("");
            sum = "";
            customerAdapter.clear();
            customerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onBackSpace() {
            //無入力の場合何もしない
            if (sum.length() == 0) {
                return;
            }

            // 入力文字列の最後の1文字目をバックスペースボタンが押されたので削除
            sum = sum.substring(0, sum.length() - 1).replaceAll("\\s{2}$", "");

            if (sum.length() == 0) {
                sum = "";
            }

            priceView.setText(sum);
        }

        /**
         * Removing spaces only serves the empty check. The search itself uses the view's text as
         * shown.
         */
        @Override
        public void onEnter() {
            //検索ボタン押下時。(未入力チェック)
            String inputNum = sum.replace(" ", "");

            if (inputNum.length() == 0) {

                return;
            }

            // Clearing the selection and disabling both buttons before the request keeps OK from
            // confirming a customer from the previous result.
            customerAdapter.customerNotSelected();

            popupTenKeyView.findViewById(R.id.cancelButton).setEnabled(false);
            popupTenKeyView.findViewById(R.id.okButton).setEnabled(false);

            //顧客情報を検索
            String phone = ((TextView) popupTenKeyView.findViewById(R.id.phoneNumberTextView)).getText().toString();

            // Searches the same way the OK handler confirms, by isOm.
            if (isOm) {
                findCustomerOmInfo(phone, activity);
            } else {
                findCustomerInfo(phone, activity);
            }
        }


        @Override
        public void onThousand() {
        }

        /**
         * The double-zero key appends two zeros through onNumber. At 10 characters only the first
         * fits: it brings the text to 11, and the second is ignored.
         */
        @Override
        public void onZero() {
            onNumber(0);
            onNumber(0);
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Looks up the selected customer's card number. Success with a status other than WITHDRAW or
     * SWITCHED returns a CustomerModel built from the response and closes the popup. Otherwise it
     * shows an error and keeps the popup open.
     */
    private void sendOmApi(CustomerModel customerModel, final ResultListener listener) {
        OmManager.sendCustInfoAndPointApi(activity, customerModel.cardNo, new ApiResultListener<OmCustomerPointReferenceResultJsonModel>() {
            @Override
            public void onSuccess(OmCustomerPointReferenceResultJsonModel model) {
                if (model.result == ResultCode.SUCCESS.getInt()) {
                    // Both status values are compared as strings, so any other string, including
                    // null, counts as usable.
                    if (!StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status, KaiinStatusType.WITHDRAW.getStringValue())
                            && !StringUtils.equals(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status, KaiinStatusType.SWITCHED.getStringValue())) {
                        listener.setArgs(new CustomerModel(model));
                        listener.getResult();
                        dismiss();
                    } else {
                        // The status string is parsed with NumberUtils.toInt, giving 0 when it
                        // isn't numeric, and mapped through KaiinStatusType.of for the description
                        // shown in the message.
                        String message = KaiinStatusType.of(NumberUtils.toInt(model.customerInfo.rs_get_cus_kaiin_info.kaiin_status)).getDescription();
                        new AlertDialog.Builder(activity)
                                .setTitle("顧客ステータスエラー")
                                .setIcon(R.drawable.error)
                                .setMessage(message + "会員のため使用できません")
                                .setCancelable(false)
                                .setPositiveButton("OK", null)
                                .show();
                        // A rejected member empties the list and re-enables the pad, so the
                        // operator must search again.
                        customerAdapter.clear();
                        tenKeyManager.able();
                    }
                } else {
                    // A non-success result shows the server's error_code and error_info and leaves
                    // the list and popup unchanged.
                    OmManager.createOmErrorDialog(activity, model.error_code, model.error_info);
                }
            }

            @Override
            public void onFailed(ApiResultModel<OmCustomerPointReferenceResultJsonModel> model) {
                // A transport failure shows the OM network error; the selection stays, so OK can
                // be pressed again.
                OmManager.networkError(activity);
            }

            @Override
            public void onCancel() {

            }
        });
    }


}
