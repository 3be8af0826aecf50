/*
 * Bound service that asks the server for the app's latest version and hands the answer to the
 * opening screen that registered itself through setActivity. checkVersion posts the device's MAC
 * address. On success, the first returned version goes to the screen's checkVersion; when none is
 * returned, the screen's startService runs directly. Nothing happens on success without a
 * registered screen, and an error only shows a toast.
 */
package jp.co.nordalio.pos.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;

import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.R;
import jp.co.nordalio.pos.activity.StartServiceActivity;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.model.ApkUpdateJsonModel;
import jp.co.nordalio.pos.common.model.ApkUpdateListJsonModel;
import jp.co.nordalio.pos.common.util.PrefUtil;
import jp.co.nordalio.pos.view.DsToast;

/**
 * アプリのバージョン確認サービス (開局画面からバインドして使用)
 * サーバーに最新バージョンを問い合わせ、結果を開局画面に返す。
 */
public class VersionCheckService extends Service {

    /**
     * One binder per service instance; clients in the same process cast it to LocalBinder to reach
     * the service directly.
     */
    private final IBinder binder = new LocalBinder();

    /** 結果を返す開局画面 */
    private StartServiceActivity activity;

    /**
     * バインダー
     */
    public class LocalBinder extends Binder {
        public VersionCheckService getService() {
            return VersionCheckService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 結果を返す開局画面を設定
     * @param activity 開局画面
     */
    public void setActivity(StartServiceActivity activity) {
        // Must be called before checkVersion for any result to reach the screen; the reference is
        // held until replaced.
        this.activity = activity;
    }

    /**
     * バージョンチェック
     * 最新バージョンを取得して開局画面のcheckVersionに渡す。
     * サーバーに登録されたバージョンがない場合は更新なしとしてそのまま開局する。
     */
    public void checkVersion() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("macAddress", PrefUtil.getPrefValue(pref, PrefKey.MAC_ADDRESS));

        String url = "http://" + AppConfig.getServerHost(getApplicationContext()) + "/api/apk/checkVersion";

        JsonCallback<ApkUpdateListJsonModel> callback = new JsonCallback<ApkUpdateListJsonModel>() {
            @Override
            public void success(ApkUpdateListJsonModel result, String json) {
                // When no screen is set, the reply is dropped.
                if (activity == null) {
                    return;
                }
                if (result.getList() != null && result.getList().size() > 0) {
                    // Only the first entry is used, cast to ApkUpdateJsonModel; any further
                    // entries are ignored.
                    activity.checkVersion((ApkUpdateJsonModel) result.getList().get(0));
                } else {
                    activity.startService();
                }
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                Log.d("VersionCheckService", "エラー:" + status.getCode() + " [" + status.getMessage() + "]");
                if (e != null) {
                    e.printStackTrace();
                }
                // On error neither of the screen's methods is called; only the toast is shown, and
                // only when a screen is set.
                if (activity != null) {
                    DsToast.makeText(activity, R.string.toast_network_error_msg, Toast.LENGTH_LONG, 20).show();
                }
            }
        };

        new PosQuery(getBaseContext()).jsonPost(url, params, ApkUpdateListJsonModel.class, callback);
    }
}
