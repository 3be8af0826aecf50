/*
 * Lets the register either set up its store identity on first startup or start a master-data
 * update later, with the choice made by the FIRST_STARTUP preference. On first startup a custom
 * ten-key pad types into the store code, register number and MAC address fields, and the shared
 * viewId field tracks which of them is selected. Enter posts all three values to the server's
 * checkRegister endpoint. A matching, non-deleted shop in the reply is saved to preferences and
 * unlocks the OK button, which opens MasterUpdateProgressActivity. On later startups the screen
 * clears the customer display and offers OK or a button to MasterUpdateConfirmActivity.
 */
package jp.co.nordalio.pos.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.MasterUpdateDto;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyEnterListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenKeyOthersListener;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.common.model.ShopJsonModel;
import jp.co.nordalio.pos.common.model.ShopListJsonModel;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.TenKeyManager;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

public class MasterUpdateActivity extends CustomerDisplayActivity {

    private LinearLayout linearLayout;

    /**
     * Resource id of the field the ten-key pad currently types into, or -1 when none is selected;
     * every key handler does nothing while it is -1.
     */
    int viewId = -1;
    /**
     * Set only on first startup together with linearLayout; on the normal screen both stay null
     * and hideInputKeyboard returns at once.
     */
    private InputMethodManager inputMethodManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //管理データベースのセットアップが完了しているかどうかで更新処理実行導線が変わる
        if (PrefKey.FIRST_STARTUP.getBoolean(this)) {
            setContentView(R.layout.activity_master_update_first, HeaderMode.FIRST);

            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            linearLayout = (LinearLayout) findViewById(R.id.mainRelativeLayout);
        } else {
            setContentView(R.layout.activity_master_update, HeaderMode.NO_BACK);
            addPublicBackBtn();
        }
        setPosTitle(R.string.masterUpdate_title);
        //カスタマーディスプレイの表示をクリア
        if (!PrefKey.FIRST_STARTUP.getBoolean(this) && (this.socket != null ||
                StringUtils.equals(PrefKey.CUSTOMER_DISPLAY_TYPE.getString(MasterUpdateActivity.this), String.valueOf(CustomerDisplayType.SUNMI.getValue())))) {
            // Sends the clear code only on the normal screen, and only when a display socket
            // exists or the configured display type is SUNMI.
            DataTransferJsonModel data = new DataTransferJsonModel();
            data.code = getString(R.string.output_clear_code);
            send(data);
        }

        // Bound in both modes; on first startup clear and backspace disable this button and a
        // successful checkRegister enables it again.
        q.id(R.id.okBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next(MasterUpdateProgressActivity.class);
            }
        });

        // Created in both modes, but its view is added to the layout and its listeners are bound
        // only on first startup.
        final CustomTenKeyManager tenKeyManager = new CustomTenKeyManager(this, R.id.controlBtnLayout);

        if (PrefKey.FIRST_STARTUP.getBoolean(this)) {
            setPosTitle(R.string.defaultSettings_title);
            addViewFirst(R.id.controlBtnLayout, tenKeyManager.getView());

            // Each field click restores the tap-area background on the previously selected field,
            // records the new selection, points the ten-key pad at it and hides the soft keyboard.
            q.id(R.id.storeCodeTextView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewId != -1) {
                        q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                    }
                    viewId = R.id.storeCodeTextView;

                    //TenKeyManagerの、textBaseを切り替え
                    tenKeyManager.bind(v.getId());

                    hideInputKeyboard();
                }
            });

            q.id(R.id.registerNoTextView).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewId != -1) {
                        q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                    }
                    viewId = R.id.registerNoTextView;

                    //TenKeyManagerの、textBaseを切り替え
                    tenKeyManager.bind(v.getId());

                    hideInputKeyboard();
                }
            });
            // On Android 6.0 (API 23) and above the MAC field stays editable by touch; below that
            // it is filled from the stored MAC_ADDRESS, disabled, and the form's bottom margin is
            // set to 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //MacAddressタップイベントの設定
            	setMacAddressEvent(tenKeyManager);
                q.id(R.id.macAddressTextView).getView().setBackgroundResource(R.drawable.tap_area_color);
            } else {
                //Macアドレスを設定(Android6.0未満の場合)
            	q.id(R.id.macAddressTextView).text(PrefKey.MAC_ADDRESS.getString(this));
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) q.id(R.id.inputForm).getView().getLayoutParams();
                mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, 0);
            	//Macアドレスを編集不能にする
            	q.id(R.id.macAddressTextView).enabled(false);
            }

            //初期選択を店舗コードにする
            tenKeyManager.bind(q.id(R.id.storeCodeTextView).getTextView().getId());
            // Store code starts out selected, so digits typed before any tap go there.
            viewId = R.id.storeCodeTextView;

            q.id(R.id.registerNoTextView).getView().setBackgroundResource(R.drawable.tap_area_color);

            // Appends the digit to the selected field's text; only the store code is capped, at
            // the shop_code_length resource, and a digit that would pass the cap is dropped.
            tenKeyManager.bind(new TenKeyNumberListener() {
                @Override
                public void onNumber(int no) {
                    if (viewId != -1) { //未選択時は処理しない
                        String inputStr = q.id(viewId).getText().toString() + String.valueOf(no);

                        //店舗コードの制御
                        if (viewId == R.id.storeCodeTextView) {
                            if (inputStr.length() <= getResources().getInteger(R.integer.shop_code_length)) {
                                q.id(viewId).text(inputStr);
                            }
                        } else {
                            q.id(viewId).text(inputStr);
                        }
                    }
                }

                @Override
                public void onZero() {
                    // The zero key enters two zeros, each checked on its own: with a cap of 4 and
                    // "123" shown, the first zero gives "1230" and the second is dropped.
                    onNumber(0);
                    onNumber(0);
                }

                @Override
                public void dispose() {
                }
            });

            // The percent and thousand keys have no effect on this screen.
            tenKeyManager.bind(new TenKeyOthersListener() {

                @Override
                public void onPersent() {
                }
                @Override
                public void onClear() {
                    if (viewId != -1) { //未選択時は処理しない
                        // Emptying a field disables OK, so the values must pass checkRegister
                        // again before the update can start.
                        q.id(viewId).text(""); //クリア処理
                        //OKボタンを無効にする
                        q.id(R.id.okBtn).enabled(false);
                    }
                }

                @Override
                public void onThousand() {
                }

                @Override
                public void onBackSpace() {
                    if (viewId != -1) { //未選択時は処理しない
                        String regS = q.id(viewId).getText().toString();
                        // On an empty field backspace does nothing and OK keeps its current state.
                        if (!StringUtils.isEmpty(regS)) {
                            regS = regS.substring(0, regS.length() - 1); //バックスペース(文字列切り取り)は最後の数字を消す
                            q.id(viewId).text(regS);
                            //OKボタンを無効にする
                            q.id(R.id.okBtn).enabled(false);
                        }
                    }
                }

                @Override
                public void dispose() {
                }
            });

            tenKeyManager.bind(new TenKeyEnterListener() {
                @Override
                public void onEnter() {

                    if (viewId != -1) { //未選択時は処理しない
                        // All three fields are read whichever one is selected, so Enter always
                        // checks the full set.
                        final String storeCode = q.id(R.id.storeCodeTextView).getText().toString();
                        final String registerNo = q.id(R.id.registerNoTextView).getText().toString();
                        String macAddress = q.id(R.id.macAddressTextView).getText().toString();
                        //Macアドレス編集
                        if (macAddress.length() == 12 && StringUtils.isAlphanumericSpace(macAddress)) {
                        	// A 12-character value is split into pairs and joined with colons, for
                        	// example "0123456789AB" becomes "01:23:45:67:89:AB"; any other value
                        	// is stored unchanged.
                        	List<String> mac = new ArrayList<>();
                            for (int i = 0; i < macAddress.length(); i += 2) {
                            	mac.add(StringUtils.substring(macAddress, i, i + 2));
                            }
                            macAddress = StringUtils.join(mac, ":");
                        }

                    	//PrefKeyに値を保存する
                    	PrefKey.MAC_ADDRESS.setString(MasterUpdateActivity.this, macAddress.toString());

                        //API呼び出しを実行し、店舗とレジ番号を確認する
                        String host = AppConfig.getServerHost(MasterUpdateActivity.this);
                        // Plain HTTP to the host from AppConfig.
                        String url = "http://" + host + "/api/master/sync/checkRegister";

                        Map<String, Object> param = new HashMap<String, Object>();

                        param.put("shopCode", storeCode);

                        //登録No.が空の場合は全角スペースを送る
                        if (registerNo.equals("")) {
                            // An empty register number is sent as a single full-width space, not
                            // as an empty string.
                            param.put("registerNo", "　");
                        } else {
                            param.put("registerNo", registerNo);
                        }

                        // Read back from preferences, so the server receives the colon-formatted
                        // MAC when the value was reformatted above.
                        param.put("macAddress", PrefKey.MAC_ADDRESS.getString(MasterUpdateActivity.this));

                        // Runs when the asynchronous jsonPost below finishes; by then the fields
                        // may have changed, but storeCode and registerNo hold the values read when
                        // Enter was pressed.
                        JsonCallback<ShopListJsonModel> callback = new JsonCallback<ShopListJsonModel>() {
                            @Override
                            public void success(ShopListJsonModel response, String json) {
                                //成功時
                                //店舗IDはDBの値のリストをもつが、選択店舗がDeleteflgが立っていなければOK
                                for (ShopJsonModel m : response.getList()) {
                                    // The first shop whose code matches and whose delFlg is 0
                                    // wins; its id, the entered code and register number (empty if
                                    // nothing was typed) are saved, and OM_SHOP_CODE is written
                                    // only when the reply has one, so an older value otherwise
                                    // remains.
                                    if (m.shopCode.equals(storeCode) && m.delFlg == 0) {
                                        PrefKey.SHOP_ID.setLong(MasterUpdateActivity.this, m.shopId);
                                        PrefKey.SHOP_CODE.setString(MasterUpdateActivity.this, storeCode);
                                        PrefKey.REGISTER_NO.setString(MasterUpdateActivity.this, registerNo);
                                        if (StringUtils.isNotEmpty(m.omShopCode)) {
                                            PrefKey.OM_SHOP_CODE.setString(MasterUpdateActivity.this, m.omShopCode);
                                        }

                                        q.id(R.id.okBtn).enabled(true);

                                        return;
                                    }
                                }
                                // Shown when no shop matches, including when the list is empty; OK
                                // stays as it was.
                                DsToast.makeText(getApplicationContext(),
                                        R.string.toast_no_shopORregister_error, Toast.LENGTH_LONG, 20.0F)
                                        .show();


                            }

                            @Override
                            public void error(AjaxStatus status, Exception e) {
                                //失敗時の処理
                                DsToast.makeText(getApplicationContext(), R.string.toast_server_connection_error, Toast.LENGTH_LONG, 20.0F)
                                        .show();
                            }
                        };
                        q.jsonPost(url, param, ShopListJsonModel.class, callback);
                    }
                }

                @Override
                public void dispose() {
                }
            });
        } else {
            setPosTitle(R.string.masterUpdate_title);

            q.id(R.id.pastUpdateBtn).clicked(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // false and null tell the confirm screen it was opened directly and not after
                    // an update run.
                    next(MasterUpdateConfirmActivity.class, new MasterUpdateDto(false, null));
                }
            });
        }
    }
    
    //MacAddressタップイベントの設定メソッド
    private void setMacAddressEvent(final TenKeyManager tenKeyManager) {
        // Unlike the other two fields this does not hide the soft keyboard, and returning false
        // lets the EditText handle the touch itself; the focus listener below hides the keyboard
        // when the field loses focus.
        q.id(R.id.macAddressTextView).getEditText().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (viewId != -1) {
                	q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
                }
                viewId = R.id.macAddressTextView;

                //TenKeyManagerの、textBaseを切り替え
                tenKeyManager.bind(v.getId());
                return false;
            }
        });

        q.id(R.id.macAddressTextView).getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideInputKeyboard();
                }
            }
        });        
    }
    
    /**
     * Touches that no child view consumes close the soft keyboard; false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideInputKeyboard();
        return false;
    }

    @Override
    protected boolean isKeyboard() {
        return true;
    }

    /**
     * キーボードを閉じるメソッド
     */
    private void hideInputKeyboard() {
        //初回起動以外ではキーボード関連の初期化をしていない
        if (inputMethodManager == null || linearLayout == null) {
            return;
        }
        // Moving focus to the layout also takes it away from the MAC EditText, which fires that
        // field's focus-change listener.
        inputMethodManager.hideSoftInputFromWindow(linearLayout.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        linearLayout.requestFocus();
    }

}
