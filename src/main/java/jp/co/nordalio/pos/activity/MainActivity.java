/*
 * Routes app start-up to the first screen in a fixed order of checks. An exit flag in the
 * transition ExitDto only finishes the activity. A missing server host leads to connection
 * settings. The first start-up records the Wi-Fi MAC address and runs the master update.
 * Otherwise, an empty employee table leads to master update progress, an unconfirmed service start
 * leads to the start-service screen, and everything else goes to the login screen. Each branch
 * ends in at most one next call.
 */
package jp.co.nordalio.pos.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import jp.co.nordalio.pos.activity.dto.ExitDto;
import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;
import jp.co.nordalio.pos.common.db.DatabaseHelper;
import jp.co.nordalio.pos.entity.MEmployee;

/**
 * Main画面です
 */
public class MainActivity extends PosActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 終了パラメータを取得
        ExitDto exitDto = getTransitionDto(ExitDto.class);
        // 終了パラメータが存在
        if (exitDto != null && exitDto.exit) {
            // Finishing here is the whole handling of the exit request, since the else-if chain
            // skips every other check.
            finish();

            // サーバーのホストが未設定
        } else if (!serverCheck()) {
            // 接続設定画面へ
            next(ConnectionInfoActivity.class);

            // 初回起動
        } else if (PrefKey.FIRST_STARTUP.getBoolean(this)) {
            // MACアドレスの設定
            setMacAddress();
            // マスターデータ更新を行う
            next(MasterUpdateActivity.class);

        } else {
            // 従業員が未登録の場合はマスターデータ更新へ
            AndroidConnectionSource connectionSource = new AndroidConnectionSource(new DatabaseHelper(this));

            // Only whether any employee row exists matters, so the first row of an unfiltered
            // query is enough.
            try {
                Dao<MEmployee, Integer> dao = DaoManager.createDao(connectionSource, MEmployee.class);
                QueryBuilder<MEmployee, Integer> builder = dao.queryBuilder();
                MEmployee employee = dao.queryForFirst(builder.prepare());
                if(employee == null){
                    // The return skips the service check, but the finally block still closes the
                    // connection source first.
                    next(MasterUpdateProgressActivity.class);
                    return;
                }
            } catch (SQLException e) {
                // A database error is only printed, and start-up goes on to the service check as
                // if employees existed.
                e.printStackTrace();
            } finally {
                connectionSource.close();
            }

            // サービス開始の確認が済んでいない場合
            if(!startServiceCheck()){
                next(StartServiceActivity.class);
            } else { // 通常起動
                // ログイン画面へ
                next(StartupActivity.class);
            }
        }

    }

    @Override
    protected boolean isRegisterPrinter() {
        return false;
    }

    /**
     * MACアドレスの取得・セットをします
     */
    private void setMacAddress() {
        // MACアドレスを取得しプリファレンスに登録
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String macAddress = wifiInfo.getMacAddress();

        // Whatever string the Wi-Fi connection info returns is stored as is, with no format check.
        PrefKey.MAC_ADDRESS.setString(this, macAddress);

    }

    /**
     * サーバーが設定されているか
     *
     * @return サーバーのホストが設定されていればtrue
     */
    public Boolean serverCheck() {

        // Any non-null host counts as configured, whatever its content.
        Boolean result = false;

        String host = AppConfig.getServerHost(this);

        if (host != null) {
            result = true;
        }

        return result;
    }


}
