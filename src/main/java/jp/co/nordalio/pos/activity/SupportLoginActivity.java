/*
 * Shows a support login screen whose ten-key pad types into either the admin-code or the password
 * field, as tracked by viewId, with separate length limits from admin_code_max and
 * admin_password_max. Enter posts both values and the stored MAC address as JSON to the support
 * login endpoint on the host returned by AppConfig. A response with isAdmin true opens
 * SupportMenuActivity and sets the admin-login flag in app data. A null or non-admin response, or
 * a connection error, only shows a toast. Back returns to PrefSettingActivity.
 */
package jp.co.nordalio.pos.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.listener.TenKeyEnterListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenKeyOthersListener;
import jp.co.nordalio.pos.common.model.AdminJsonModel;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

public class SupportLoginActivity extends PosActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_support_login, HeaderMode.FIRST);
		
		addPublicBackBtn();
		
		setPosTitle(R.string.title_support_login);
		
		final CustomTenKeyManager manager = new CustomTenKeyManager(this, R.id.controlBtnLayout);
		addView(R.id.controlBtnLayout, manager.getView());

		q.id(R.id.adminCodeTextView).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewId != -1) {
					q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
				}

				viewId = R.id.adminCodeTextView;
				manager.bind(v.getId());
			}
		});

		q.id(R.id.passwordTextView).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (viewId != -1) {
					q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
				}

				viewId = R.id.passwordTextView;
				manager.bind(v.getId());
			}
		});

		// The admin-code field is the first pad target, and the password field starts with the
		// unselected background.
		manager.bind(q.id(R.id.adminCodeTextView).getTextView().getId());
		viewId = R.id.adminCodeTextView;
		q.id(R.id.passwordTextView).getView().setBackgroundResource(R.drawable.tap_area_color);
		
		manager.bind(new TenKeyNumberListener() {

			@Override
			public void onNumber(final int no) {

				if (viewId != -1) {
					final String checkStr;
					if (viewId == R.id.adminCodeTextView) {

						checkStr = q.id(viewId).getText().toString() + String.valueOf(no);
						// Example: with admin_code_max at 6 and "12345" shown, one more digit
						// fills the field and any further digit is dropped without changing the
						// text.
						if (checkStr.length() > getResources().getInteger(R.integer.admin_code_max)) {
							return;
						}

					} else {	// パスワード
						checkStr = q.id(viewId).getText().toString() + String.valueOf(no);
						if (checkStr.length() > getResources().getInteger(R.integer.admin_password_max)) {
							return;
						}
					}

					q.id(viewId).text(checkStr);
				}
			}

			@Override
			public void onZero() {
				// Zeros are added one at a time through onNumber, so at one digit below the limit
				// only one zero lands.
				onNumber(0);
				onNumber(0);
			}

			@Override
			public void dispose() {
				
			}
			
		});

		manager.bind(new TenKeyOthersListener() {

			@Override
			public void onClear() {
				if (viewId != -1) {
					q.id(viewId).text("");
				}
				
			}

			@Override
			public void onBackSpace() {
				if (viewId != -1) {
					String str = q.id(viewId).getText().toString();
					if (!StringUtils.isEmpty(str)) {
						str = str.substring(0, str.length() - 1);
						q.id(viewId).text(str);
					}
				}
			}

			@Override
			public void onThousand() {
				
			}

			@Override
			public void onPersent() {
				
			}

			@Override
			public void dispose() {
				
			}
			
		});

		manager.bind(new TenKeyEnterListener() {

			@Override
			public void onEnter() {
				if (viewId != -1) {
					// Both fields are read whichever one is selected, and empty values are sent as
					// they are.
					String adminCode = q.id(R.id.adminCodeTextView).getText().toString();
					String password = q.id(R.id.passwordTextView).getText().toString();

                    String host = AppConfig.getServerHost(SupportLoginActivity.this);
					final String url = "http://" + host + "/api/support/login";
					Map<String, Object> param = new HashMap<>();
					param.put("adminCode", adminCode);
					param.put("password", password);
					param.put("macAddress", PrefKey.MAC_ADDRESS.getString(SupportLoginActivity.this));

					JsonCallback<AdminJsonModel> callback = new JsonCallback<AdminJsonModel>() {

						// Runs when the asynchronous post returns; only the parsed model decides
						// the outcome, and the status string is not read.
						@Override
						public void success(AdminJsonModel json, String status) {
							if (json == null || !json.isAdmin) {
							    DsToast.makeText(getApplicationContext(), R.string.toast_adminCodeORpass_error, Toast.LENGTH_LONG, 20).show();
							} else {
								// The menu is opened first, then the admin-login flag is set on
								// app data.
								next(SupportMenuActivity.class);
								getAppData().setIsAdminLogin(true);
							}

						}

						@Override
						public void error(AjaxStatus status, Exception e) {
							DsToast.makeText(getApplicationContext(), R.string.toast_server_connection_error, Toast.LENGTH_LONG, 20).show();
						}

					};
					q.jsonPost(url, param, AdminJsonModel.class, callback);
				}
			}

			@Override
			public void dispose() {
				
			}
			
		});

	}
	
	int viewId = -1;
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	public void back() {
		// Back from this screen opens PrefSettingActivity.
		next(PrefSettingActivity.class);
	}
	
	@Override
	protected boolean isRegisterPrinter() {
		return false;
	}
}
