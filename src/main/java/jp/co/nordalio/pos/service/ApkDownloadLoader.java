/*
 * Downloads the app package over HTTP GET from the configured server host on a loader background
 * thread and saves it as ds.apk. On Android N and later it goes to the app's external files
 * directory, and on earlier versions to private internal storage. Progress, completion and failure
 * are all reported as broadcasts with the action DOWNLOAD, told apart by the extras totalByte,
 * finish and close. loadInBackground opens the connection, hands the response stream to one of the
 * two copy methods, then broadcasts finish, closing the stream and disconnecting on the way out.
 */
package jp.co.nordalio.pos.service;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import jp.co.nordalio.pos.common.AppConfig;

/**
 * アプリダウンロードローダー
 */
public class ApkDownloadLoader extends AsyncTaskLoader<File>{


    /**
     * コンストラクタ
     *
     * @param context context
     */
    public ApkDownloadLoader(Context context) {
        super(context);
    }

    /**
     * バックグランド処理
     *
     * @return ファイル
     */
    @Override
    public File loadInBackground() {
        // Declared outside the try so the finally block can disconnect it even when a later step
        // throws.
        HttpURLConnection httpCon = null;
        String host = AppConfig.getServerHost(getContext());
        String urlStr = "http://" + host + "/api/apk/download";

        try {

            URL url = new URL(urlStr);
            URLConnection con = url.openConnection();
            httpCon = (HttpURLConnection) con;
            //ユーザー操作を許可しない
            httpCon.setAllowUserInteraction(false);
            //HTTPの自動的なリダイレクトを許可する
            httpCon.setInstanceFollowRedirects(true);

            //メソッドをGETにする
            httpCon.setRequestMethod("GET");
            // Read timeout of 2 * 60 * 1000 = 120000 ms, so waiting two minutes for data ends in
            // an IOException and the close broadcast.
            httpCon.setReadTimeout(2 * 60 * 1000);
            //接続
            httpCon.connect();

            //データ取得
            InputStream input = httpCon.getInputStream();

            // The inner finally closes the response stream even if the copy throws; the exception
            // still reaches the outer IOException handler.
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //Android N以上
                    newDownload(input);
                } else {
                    //Android N未満
                    oldDownload(input);
                }
            } finally {
                input.close();
            }

            //完了をブロードキャスト
            sendFinishBroadcast();

        } catch (MalformedURLException e) {
            // MalformedURLException is a subclass of IOException, so catching it first means a bad
            // host value is only logged and sends no close broadcast.
            e.printStackTrace();
        } catch (IOException e) {
            //ダイアログを閉じるブロードキャスト
            sendCloseDialogBroadcast();
            e.printStackTrace();
        } finally {
            if (httpCon != null) {
                httpCon.disconnect();
            }
        }

        // Null is returned on every path; callers learn the outcome only from the DOWNLOAD
        // broadcasts.
        return null;
    }

    /**
     * アプリダウンロード
     *
     * @param input Inputstream
     * @throws IOException
     */
    private void newDownload(InputStream input) throws IOException {
        // Opening a FileOutputStream this way truncates any existing ds.apk, so each run replaces
        // the previous file.
        FileOutputStream fos = new FileOutputStream(getContext().getExternalFilesDir(null) + "/" + "ds.apk");
        BufferedOutputStream out = new BufferedOutputStream(fos);

        try {
            byte[] data = new byte[4096];
            int totalByte = 0;
            int readByte;

            while ((readByte = input.read(data)) != -1) {
                out.write(data, 0, readByte);

                // totalByte is cumulative, so chunks of 4096, 4096 and 1000 bytes broadcast 4096,
                // 8192 and 9192.
                totalByte += readByte;
                //全体の進捗をブロードキャスト
                sendProgressBroadcast(totalByte);
            }
        } finally {
            out.close();
            fos.close();
        }
    }

    /**
     * アプリダウンロード
     *
     * @param input Inputstream
     * @throws IOException
     */
    private void oldDownload(InputStream input) throws IOException {
        // MODE_PRIVATE writes ds.apk into the app's own files directory, replacing any previous
        // copy.
        FileOutputStream output = getContext().openFileOutput("ds.apk", Context.MODE_PRIVATE);
        DataOutputStream dataOutput = new DataOutputStream(new BufferedOutputStream(output));

        try {
            byte[] data = new byte[4096];
            int totalByte = 0;
            int readByte;
            while ((readByte = input.read(data)) != -1) {
                dataOutput.write(data, 0, readByte);
                totalByte += readByte;
                //全体の進捗をブロードキャスト
                sendProgressBroadcast(totalByte);
            }
        } finally {
            dataOutput.close();
            output.close();
        }
    }

    /**
     * ダイアログ終了
     */
    private void sendCloseDialogBroadcast() {
        // Sent only from the IOException path, with close set to true, so a listener can dismiss
        // its progress dialog.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("close", true);
        broadcastIntent.setAction("DOWNLOAD");
        getContext().sendBroadcast(broadcastIntent);
    }

    /**
     * 進捗表示
     *
     * @param totalByte 受信byte
     */
    protected void sendProgressBroadcast(int totalByte) {
        // Reports the raw byte count rather than a percentage, since this loader never reads the
        // content length.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("totalByte", totalByte);
        broadcastIntent.setAction("DOWNLOAD");
        getContext().sendBroadcast(broadcastIntent);
    }

    /**
     * 完了ブロードキャスト
     */
    private void sendFinishBroadcast() {
        // Reached only after the copy method returns and the stream closes without an IOException.
        Intent broadcastIntent = new Intent();
        broadcastIntent.putExtra("finish", true);
        broadcastIntent.setAction("DOWNLOAD");
        getContext().sendBroadcast(broadcastIntent);
    }
}
