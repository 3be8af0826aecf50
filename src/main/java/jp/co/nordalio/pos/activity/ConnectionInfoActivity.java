/*
 * Lets the user enter a server host, test it, and save it as the one stored connection target. The
 * confirm button sends a request to the host's accessCheck endpoint and enables the register
 * button only when a response body comes back. The register button replaces every MServer row with
 * a single row for the entered host and refreshes AppConfig. It then clears the admin login flag
 * and moves to MainActivity. The DatabaseHelper opened in onCreate backs the connection source
 * used by the register listener and is closed in onDestroy.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MServer;

/**
 * Class Name：接続先設定 VIEW
 */
public class ConnectionInfoActivity extends PosActivity {

    int viewId = -1;
    private InputMethodManager inputMethodManager;
    private RelativeLayout mainRelativeLayout;
    /**
     * Owned by this activity: created in onCreate, wrapped by the connection source the register
     * listener captures, and closed in onDestroy.
     */
    private DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_info, HeaderMode.BACK_AND_LOGOFF);
        setPosTitle(R.string.connection_server_point_set);
        requestRuntimePermission();
        final AQuery aq = new AQuery(this);
        databaseHelper = new DatabaseHelper(this);
        final AndroidConnectionSource connectionSource = new AndroidConnectionSource(databaseHelper);
        inputMethodManager = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        // Prefills the field with the stored host; when none is stored, the layout's default text
        // stays.
        String serverHost = AppConfig.getServerHost(this);
        if (serverHost != null) {
            aq.id(R.id.connectionServerPointEditText).text(serverHost);
        }

        // 接続確認ボタン
        aq.id(R.id.connectionConfirmBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputKeyboard();
                final String url = "http://" + aq.id(R.id.connectionServerPointEditText).getText() + "/api/server/accessCheck";
                Map<String,String> params = new HashMap<>();
                params.put("accessUrl", url);
                aq.ajax(url, params, String.class, new AjaxCallback<String>(){
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        // Any non-null body counts as success; its content is not checked, and a
                        // null body is treated as a failed connection.
                        if(object != null) {
                            Toast.makeText(ConnectionInfoActivity.this,  R.string.toast_server_connection_success, Toast.LENGTH_LONG).show();
                            aq.id(R.id.registerBtn).enabled(true);
                        } else {
                            // The failure branch posts to the main looper before it touches the
                            // Toast and the button.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ConnectionInfoActivity.this,  R.string.toast_server_connection_error, Toast.LENGTH_LONG).show();
                                    aq.id(R.id.registerBtn).enabled(false);
                                }
                            });
                        }
                    }
                });
            }
        });

        // 登録ボタン
        aq.id(R.id.registerBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field again at click time, so the saved value is whatever the field
                // holds now, even if it was edited after the check.
                String url = String.valueOf(aq.id(R.id.connectionServerPointEditText).getText());
                Dao<MServer, Integer> serverAccessDao;
                try {
                    serverAccessDao = DaoManager.createDao(connectionSource, MServer.class);
                    // Clearing the table before create leaves exactly one MServer row, the new
                    // host.
                    TableUtils.clearTable(connectionSource, MServer.class);
                    MServer entity = new MServer();
                    entity.setServerHost(url);
                    entity.setRegisterDatetime(new Date());
                    serverAccessDao.create(entity);
                    // Drops the cached DAO so the next click builds a fresh one.
                    DaoManager.unregisterDao(connectionSource, serverAccessDao);

                    // Runs only after the new row has been stored, and is skipped when any earlier
                    // step throws.
                    AppConfig.initServerHost(ConnectionInfoActivity.this);

                } catch (SQLException e) {
                    // On SQLException the error is printed and shown; the admin flag is kept
                    // and MainActivity is not opened.
                    e.printStackTrace();
                    Toast.makeText(ConnectionInfoActivity.this, R.string.toast_setting_error, Toast.LENGTH_LONG).show();
                    return;
                }
                // 管理者ログインフラグをFALSEに更新
                getAppData().setIsAdminLogin(false);
                next(MainActivity.class);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Closes the helper opened in onCreate; the connection source built on it must not be used
        // after this.
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        super.onDestroy();
    }

    /**
     * 画面タップ時イベント
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hides the keyboard on any touch that no child view consumed; returning false leaves the
        // event unconsumed.
        hideInputKeyboard();
        return false;
    }

    /**
     * キーボード表示設定
     *
     * @return キーボード表示フラグ
     */
    @Override
    protected boolean isKeyboard() {
        return true;
    }

    /**
     * プリンタ連携設定
     *
     * @return プリンタ連携フラグ
     */
    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    /**
     * キーボード非表示
     */
    private void hideInputKeyboard() {
        // Moving focus to the layout takes it away from the edit text, so the keyboard does not
        // reopen for it.
        inputMethodManager.hideSoftInputFromWindow(mainRelativeLayout.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mainRelativeLayout.requestFocus();
    }

}
