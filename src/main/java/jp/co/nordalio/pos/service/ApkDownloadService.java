/*
 * Asks the server whether an app update exists for this device and, if the reply lists one,
 * downloads the package into the app's private ds.apk while broadcasting percentage progress.
 * onHandleIntent first logs the installed version name, then posts the stored MAC address to the
 * checkVersion endpoint through PosQuery with a callback. The callback's success path does the
 * download and sets the shared size field from the response's content length.
 * sendProgressBroadcast needs that value to turn byte counts into percentages. Read, write or
 * connection failures broadcast close so a progress dialog can be dismissed.
 */
package jp.co.nordalio.pos.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.androidquery.callback.AjaxStatus;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import jp.co.nordalio.pos.common.AppConfig;
import jp.co.nordalio.pos.common.JsonCallback;
import jp.co.nordalio.pos.common.PosQuery;
import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.model.ApkUpdateJsonModel;
import jp.co.nordalio.pos.common.model.ApkUpdateListJsonModel;
import jp.co.nordalio.pos.common.util.PrefUtil;

/**
 * アプリダウンロードサービス
 */
public class ApkDownloadService extends IntentService {
    /**
     * Content length of the current download in bytes; it stays 0 until a response arrives and is
     * -1 when the server sends no length, and both values suppress progress broadcasts.
     */
    private int size = 0;

    /**
     * コンストラクタ
     */
    public ApkDownloadService() {
        // IntentService uses this string as the name of its worker thread.
        super("name");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            //Version code版判定機能はstart---------------------------------------------
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            // The built name is only written to the debug log; nothing else in this method reads
            // it.
            String ver = "dealerShip" + packageInfo.versionName + ".apk";
            Log.d("ヴァージョン",ver);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        //バージョン判定機能は end--------------------------------------------------

        String host = AppConfig.getServerHost(getApplicationContext());
        String url = "http://" + host + "/api/apk/checkVersion";

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String macAddress = PrefUtil.getPrefValue(pref, PrefKey.MAC_ADDRESS);

        //リクエストパラメータ
        //マックアドレス
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("macAddress", macAddress);

        // バージョン確認のコールバックを定義
        JsonCallback<ApkUpdateListJsonModel> callback = new JsonCallback<ApkUpdateListJsonModel>() {
            @Override
            public void success(ApkUpdateListJsonModel result, String status) {
                // An empty list means no download and no broadcast; only the first entry's
                // latestVersion is read, and only for logging.
                if(result.getList().size()>0){
                    Log.d("ああああああああああえ","test" + ((ApkUpdateJsonModel) result.getList().get(0)).latestVersion);
                    HttpURLConnection httpCon = null;
                    InputStream input = null;
                    FileOutputStream output = null;
                    try {
                          // host is the enclosing method's local captured by this anonymous class,
                          // so it must stay effectively final there.
                          String url = "http://" + host + "/../apk/download";
                        URL url2 = new URL(url);
                        URLConnection con = url2.openConnection();
                        httpCon = (HttpURLConnection) con;
                        //ユーザー操作を許可しない
                        httpCon.setAllowUserInteraction(false);
                        //HTTPの自動的なリダイレクトを許可する
                        httpCon.setInstanceFollowRedirects(true);

                        //メソッドをGETにする
                        httpCon.setRequestMethod("GET");
                        //接続
                        httpCon.connect();
                        // Set before any bytes are read so every progress broadcast in the loop
                        // divides by this length.
                        size = httpCon.getContentLength();
                        //データ取得
                        input = httpCon.getInputStream();

                        // Opened with MODE_PRIVATE, so a previous ds.apk in internal storage is
                        // replaced.
                        output = openFileOutput("ds.apk", Context.MODE_PRIVATE);

                        DataInputStream dataInput = new DataInputStream(input);
                        DataOutputStream dataOutput = new DataOutputStream(new BufferedOutputStream(output));

                        byte[] data = new byte[4096];
                        int totalByte = 0;
                        int readByte;

                        while ((readByte = dataInput.read(data)) != -1) {
                            dataOutput.write(data, 0, readByte);

                            totalByte += readByte;
                            //全体の進捗をブロードキャスト
                            sendProgressBroadcast(totalByte);
                            Log.d("読み込み中","byte" + String.valueOf(readByte));
                        }

                        // Closing dataOutput flushes its buffer into the file; the finally block
                        // closes the underlying streams again for paths where an exception skipped
                        // these lines.
                        dataInput.close();
                        dataOutput.close();
                    } catch (MalformedURLException e) {
                        // A malformed URL is only logged and sends no close broadcast.
                        Log.d("そけっと", "えくせぷと");
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Connection, read and write failures broadcast close; a successful
                        // download sends no finish extra, so listeners see only the last progress
                        // value.
                        Log.d("そけっと", "えくせぷと？");
                        //ダイアログを閉じるブロードキャスト
                        sendCloseDialogBroadcast();
                        e.printStackTrace();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (httpCon != null) {
                            httpCon.disconnect();
                        }
                    }
                }
            }

            @Override
            public void error(AjaxStatus status, Exception e) {
                // A failed version check is only logged, and no close broadcast is sent.
                Log.d("失敗え","test");
                e.printStackTrace();
            }
        };


        //非同期に、Webサーバにアクセスする
        PosQuery q = new PosQuery(getBaseContext());
        // The result or error comes back through the callback defined above.
        q.jsonPost(url, params, ApkUpdateListJsonModel.class, callback);
    }

    /**
     * ダイアログ終了
     */
    private void sendCloseDialogBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("close", true);
        broadcastIntent.setAction("DOWNLOAD");
        sendBroadcast(broadcastIntent);
    }

    /**
     * 進捗表示
     *
     * @param progress 進捗
     */
    protected void sendProgressBroadcast(int progress) {
        Intent broadcastIntent = new Intent();
        // A non-positive size means the length is unknown, so nothing is sent and the division
        // below is never by zero.
        if (size <= 0) {
            return;
        }
        // Widening to long before multiplying keeps progress * 100 from overflowing int: size
        // 10000 and progress 4096 give 409600 / 10000 = 40, while 30,000,000 bytes times 100 would
        // pass the int limit.
        broadcastIntent.putExtra("progress", (int) ((long) (progress ) * 100 / size));
        broadcastIntent.setAction("DOWNLOAD");
        sendBroadcast(broadcastIntent);
    }

}
