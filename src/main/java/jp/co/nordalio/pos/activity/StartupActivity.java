/*
 * Runs the register's login screen, or forwards straight to the product-entry screen when someone
 * is already logged in, or to StartServiceActivity when no service start date is stored. On the
 * login path, onCreate clears the customer display and wires a ten-key pad. Its number, clear and
 * backspace keys edit whichever of the employee-code or password field viewId points at. Its Enter
 * key runs the employee, password, register-permission and register-master checks in order.
 * Passing every check stores the loaded employee in app data and opens the product screen chosen
 * by PRODUCT_REGIST_TYPE, after an optional prompt when a customer display is configured but not
 * connected; point settings are copied from the database into preferences before data transfer
 * starts.
 */
package jp.co.nordalio.pos.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import jp.co.nordalio.pos.PosData;
import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.dto.PrefActionDto;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.CustomerDisplayActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.common.listener.TenKeyEnterListener;
import jp.co.nordalio.pos.common.listener.TenKeyNumberListener;
import jp.co.nordalio.pos.common.listener.TenKeyOthersListener;
import jp.co.nordalio.pos.common.model.DataTransferJsonModel;
import jp.co.nordalio.pos.entity.MPointApplication;
import jp.co.nordalio.pos.entity.MRegister;
import jp.co.nordalio.pos.entity.TBill;
import jp.co.nordalio.pos.entity.TBillDetail;
import jp.co.nordalio.pos.manager.CustomTenKeyManager;
import jp.co.nordalio.pos.manager.EmployeeManager;
import jp.co.nordalio.pos.manager.RegisterManager;
import jp.co.nordalio.pos.manager.SendDataManager;
import jp.co.nordalio.pos.printer.CustomerDisplayType;
import jp.co.nordalio.pos.view.DsToast;

import org.apache.commons.lang3.StringUtils;

public class StartupActivity extends CustomerDisplayActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_startup);

		// The pad, the field listeners and employeeManager are set up only in the final branch;
		// the first two branches just open another screen.
		if(isLogined()) {
			nextProductRegistActivity(PrefKey.PRODUCT_REGIST_TYPE);
		}else if(getStartServiceDate() == null){
			next(StartServiceActivity.class);
		}
		else {
            // Sends the output_clear_code string to the customer display as a
            // DataTransferJsonModel when a socket exists or the stored display type equals the
            // SUNMI value.
            if(socket != null || ((getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE) != null
                    && getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE).equals(String.valueOf(CustomerDisplayType.SUNMI.getValue()))))) {
                final DataTransferJsonModel model = new DataTransferJsonModel();
                model.code = getString(R.string.output_clear_code);
                send(model);
            }

			// The employee field starts with the unselected background, because the password field
			// is the first pad target bound below.
			q.id(R.id.employee).getView().setBackgroundResource(R.drawable.tap_area_color);

			setPosTitle(R.string.login_title);
			
			final CustomTenKeyManager manager = new CustomTenKeyManager(this, R.id.controlBtnLayout);
			addView(R.id.controlBtnLayout, manager.getView());
			
			manager.bind(q.id(R.id.passText).getTextView().getId());
			viewId = R.id.passText;
			// Enter checks run in a fixed order and stop at the first failure; each failure shows
			// a toast and calls deleteEmployee, so a partly validated employee does not stay
			// loaded for the next attempt.
			manager.bind(new TenKeyEnterListener() {

				@Override
				public void onEnter() {
					// The employee is looked up from the employee field's text; the password is
					// checked only after this load has succeeded.
					employeeManager.loadEmployee(q.id(R.id.employee).getText().toString());
					if (!employeeManager.isLoadedEmployee()) {
						// ログインエラー
					    DsToast.makeText(StartupActivity.this, R.string.toast_employeeCodeORpass_error, Toast.LENGTH_LONG, 20).show();
						
						// 念のためここで削除
						employeeManager.deleteEmployee();
					} else {
						// PWがあっているか
						final String pass = q.id(R.id.passText).getText().toString();
						if (!employeeManager.validLogin(pass)) {
						    // ログインエラー
						    DsToast.makeText(StartupActivity.this, R.string.toast_employeeCodeORpass_error, Toast.LENGTH_LONG, 20).show();

							// ロード済みのインスタンスが残るので削除
							employeeManager.deleteEmployee();
						} else {
							// レジ利用権限チェック
							if (!employeeManager.validRegisterTypeCheck()) {
								DsToast.makeText(
										StartupActivity.this,
										R.string.toast_not_registerUser_error,
										Toast.LENGTH_LONG,
										20).show();
								// 念のためここで削除
								employeeManager.deleteEmployee();
							} else {

								// Shop code and register number come from preferences; when no
								// MRegister matches them, the toast names both values and the user
								// is sent to PrefSettingActivity with PrefActionDto(true) instead
								// of being logged in.
								String shopCode = PrefKey.SHOP_CODE.getString(StartupActivity.this);
								String registerNo = PrefKey.REGISTER_NO.getString(StartupActivity.this);
								// レジ許可チェック
								RegisterManager registerManager = new RegisterManager(StartupActivity.this);
								MRegister register = registerManager.findRegister(shopCode, registerNo);
								if (register == null) {
									// マスタ未登録
									StringBuilder sb = new StringBuilder();
									sb.append("店ID[");
									sb.append(shopCode);
									sb.append("] レジ番号[");
									sb.append(registerNo);
									sb.append("]は");
									sb.append(getResources().getString(R.string.toast_not_registedInMaster_error));

									// Only in debug mode does the toast also append the
									// master-sync alert text.
									if (PrefKey.DEBUG.getBoolean(StartupActivity.this)) {
										sb.append(getResources().getString(R.string.toast_do_masterSync_alert));	
									}

									DsToast.makeText(StartupActivity.this, sb.toString(),
											Toast.LENGTH_LONG, 20).show();
									next(PrefSettingActivity.class,
											new PrefActionDto(true));
								} else {
									try {

                                        // Prompts before login only when checkBeforeVersionUp is
                                        // false, there is no socket and the type is not SUNMI, and
                                        // either the type is set and not DEFAULT or the access
                                        // point is set and not "なし". Example: type null with
                                        // access point null makes checkBeforeVersionUp true, so
                                        // login proceeds with no prompt.
                                        if(!checkBeforeVersionUp() && socket == null && !StringUtils.equals(getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE), String.valueOf(CustomerDisplayType.SUNMI.getValue()))
                                                && (!StringUtils.equals(getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE), String.valueOf(CustomerDisplayType.DEFAULT.getValue()))
                                                && getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE) != null
                                                || (getPrefValue(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT) != null
                                                && !StringUtils.equals(getPrefValue(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT), "なし")))) {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(StartupActivity.this);
                                            alertDialog.setTitle("カスタマーディスプレイ");
                                            alertDialog.setMessage("カスタマーディスプレイに未接続ですがそのまま開始しますか？");
                                            alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    loginAndNextActivity();
                                                }
                                            });
                                            // Cancel only closes the dialog; the fields and the
                                            // loaded employee are left as they are, so pressing
                                            // Enter again repeats every check.
                                            alertDialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                            alertDialog.show();
                                        }else {
                                            loginAndNextActivity();
                                        }
									}catch (Exception e){
									    e.printStackTrace();
                                        loginAndNextActivity();
                                    }
								}
							}
						}
					}
				}

				@Override
				public void dispose() {
					
				}
				
			});
			
			manager.bind(new TenKeyNumberListener() {

				@Override
				public void onNumber(final int no) {

					// A viewId of -1 means no field is selected, and digits are ignored.
					if (viewId != -1) {
						final String checkStr;
						if (viewId == R.id.employee) {

							checkStr = q.id(viewId).getText().toString() + String.valueOf(no);
							// Example: with EMPLOYEE_CODE_DIGITS at 4 and "123" shown, a 5 gives
							// "1235"; a further digit would make length 5, so it is dropped and
							// the text stays unchanged.
							final int limit = PrefKey.EMPLOYEE_CODE_DIGITS.getInt(
                                    StartupActivity.this);
							if (checkStr.length() > limit) {
								return;
							}

						} else {	// パスワード
							checkStr = q.id(viewId).getText().toString() + String.valueOf(no);
							if (checkStr.length() > getResources().getInteger(R.integer.password_max)) {
								return;
							}
						}

						q.id(viewId).text(checkStr);
					}
					
				}

				@Override
				public void onZero() {
					// The double-zero key appends two zeros through onNumber, and each is checked
					// against the limit separately, so with one digit of room left only a single
					// zero is added.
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
						// Clearing the employee field also unloads any loaded employee, keeping
						// the field and the loaded record in step.
						if (viewId == R.id.employee && employeeManager.isLoadedEmployee()) {
							// ロード済みの削除
							employeeManager.deleteEmployee();
						}
						q.id(viewId).text("");
					}
					
				}

				@Override
				public void onBackSpace() {
					if (viewId != -1) {
						// Backspace is ignored on the employee field while an employee is loaded;
						// Clear is the pad key that empties the field and unloads the employee
						// together.
						if (viewId == R.id.employee && employeeManager.isLoadedEmployee()) {
							return;
						}
						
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
			
			// Tapping a field resets the previously selected field's background, makes the tapped
			// field the viewId target and rebinds the pad to its view id.
			q.id(R.id.passText).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if (viewId != -1) {
						q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
					}
					
					viewId = R.id.passText;
					manager.bind(v.getId());
				}
			});
			
			q.id(R.id.employee).clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (viewId != -1) {
						q.id(viewId).getView().setBackgroundResource(R.drawable.tap_area_color);
					}
					
					viewId = R.id.employee;
					manager.bind(v.getId());
					
				}
			});
			
			// The listeners above read employeeManager only when keys are pressed, so assigning it
			// here, after binding, is in time for their first use.
			employeeManager = new EmployeeManager(StartupActivity.this, R.id.employee);
            
            // ポイント機能の設定を取り込む
            settingsCustomerManagement();
            
            // データ連携
            SendDataManager manager1 = new SendDataManager(StartupActivity.this);
            // SendDataManager.sendAll(true) runs each time the login screen is created, after the
            // point settings have been copied into preferences.
            manager1.sendAll(true);
		}
	}

    @Override
    protected void onStart() {
        super.onStart();
        // Connects to the customer display on every start while the app data holds no socket; an
        // existing connection is kept.
        if(getAppData().getSocket() == null) {
            connectToDisplay(StartupActivity.this);
        }
    }

    @Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	/**
	 * viewId holds the resource id of the field that receives pad input, or -1 while no field is
	 * selected.
	 */
	private EmployeeManager employeeManager;
	int viewId = -1;
	EditText edit;
	AudioManager audioManager;

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// On a hardware Enter, the trimmed field text is passed through EmployeeCodeCut, loaded as
		// the employee, and the field is then cleared; returning false leaves the key event
		// unconsumed.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				String s = q.id(v).getEditText().getText().toString().trim();
				
				s = employeeManager.EmployeeCodeCut(this, s);
				employeeManager.loadEmployee(s);
				
				q.id(v).text("");
				
				break;
			default:
				break;
			}
		}
		
		return false;
	}
	
	@Override
	public void back() {
		// Back navigation is blocked on this screen; only a toast is shown.
		Toast toast = DsToast.makeText(this, R.string.toast_cannot_return_error, Toast.LENGTH_LONG, 20);
		toast.show();
	}
	
	/**
	 * ポイント機能の設定をDBから取り込む
	 */
    private void settingsCustomerManagement() {
        
        // Opens its own connection source over DatabaseHelper and closes it in finally, whether
        // the reads succeed or throw SQLException.
        AndroidConnectionSource source = new AndroidConnectionSource(
                new DatabaseHelper(this));
        try {
            
            // ポイント会計クラス
            Dao<TBill, Integer> bDao = DaoManager.createDao(source,
                    TBill.class);
            Dao<TBillDetail, Integer> bdDao = DaoManager.createDao(
                    source, TBillDetail.class);
            
            DaoManager.registerDao(source, bDao);
            DaoManager.registerDao(source, bdDao);
            
            // アプリケーションの情報をDBから取得。
            Dao<MPointApplication, Integer> paDao = DaoManager.createDao(source, MPointApplication.class);

            // Only the first MPointApplication row is read; a missing row or a use flag other than
            // 1 turns customer management off and leaves the other point preferences as they were.
            QueryBuilder<MPointApplication, Integer> qb = paDao
                    .queryBuilder();

            MPointApplication entity = 
                    qb.queryForFirst();

            if (entity != null) {

                // 1：ポイント機能利用する
                if (entity.getUseFlg() == 1) {
                    // 顧客管理を使う場合はTrue
                    PrefKey.CUSTOMER_MANAGEMENT.setBoolean(this, true);

                    // 本画面で使う項目（設定に取り込む）
                    PrefKey.APPLY_UNIT_PRICE.setInt(this,
                            entity.getApplyUnitPrice());
                    PrefKey.POINT_START_PRICE.setInt(this,
                            entity.getStartPrice());

                    PrefKey.POINT_ROUND_OPT.setInt(this,
                            entity.getRoundOpt());

                    // The tax-apply and sale-include flags are written only when non-null, so a
                    // null keeps the previously stored preference value.
                    if (entity.getTaxApplyFlg() != null) {
                        PrefKey.POINT_ADD_TYPE.setInt(this,
                                entity.getTaxApplyFlg());
                    }

                    if (entity.getSaleIncludeFlg() != null) {
                        PrefKey.SALE_INCLUDE_FLG.setInt(this,
                                entity.getSaleIncludeFlg());
                    }

                    // ポイント利用フラグを見て、付与/利用するか判断
                    if (entity.getSalePointUseFlg() == 0) {

                        PrefKey.SALE_POINT_USE.setBoolean(this,
                                false);

                        // ポイント付与のみ
                    } else {

                        PrefKey.SALE_POINT_USE.setBoolean(this,
                                true);
                    }

                } else {
                    // ポイント機能を利用しない
                    PrefKey.CUSTOMER_MANAGEMENT.setBoolean(this, false);
                }

            } else {
                PrefKey.CUSTOMER_MANAGEMENT.setBoolean(this, false);
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            source.close();
        }
    }
    
    /**
     * ログイン処理と次の画面へ遷移。
     */
    private void loginAndNextActivity() {
        // The employee loaded during the Enter checks is stored in app data before leaving the
        // screen.
        final PosData data = getAppData();
        data.setRegisterEmployee(employeeManager.getLoadedEmployee());

        nextProductRegistActivity(PrefKey.PRODUCT_REGIST_TYPE);
    }
    
    /**
     * 商品登録タイプによって画面振り分け。
     * @param productRegistType
     */
    private void nextProductRegistActivity(final PrefKey productRegistType) {

        // Type 0 opens ProductActivity, 1 opens ProductTouchSelectActivity, and any other value
        // falls back to ProductActivity.
        if(productRegistType.getInt(this) == 0){
            next(ProductActivity.class);
        }
        else if(productRegistType.getInt(this) == 1){
            next(ProductTouchSelectActivity.class);
        }
        else{
            next(ProductActivity.class);
        }
    }

    /**
     * バージョンアップ時のチェックを行う。
     * @return バージョンアップ前時はtrue, 通常時はfalse
     */
    private boolean checkBeforeVersionUp(){
        // True only when no display type is stored and the access point is absent, "使用しない" or
        // "なし"; the Enter check uses this to skip the disconnected-display prompt for such
        // settings.
        return (getPrefValue(PrefKey.CUSTOMER_DISPLAY_TYPE) == null
                && (getPrefValue(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT) == null ||
                StringUtils.equals(getPrefValue(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT), "使用しない")
                || StringUtils.equals(getPrefValue(PrefKey.CUSTOMER_DISPLAY_ACCESS_POINT), "なし")));
    }
}
