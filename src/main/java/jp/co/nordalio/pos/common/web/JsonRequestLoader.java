/*
 * Sends an HTTP GET to a URL, with optional request parameters appended as a query string, on an
 * AsyncTask background thread, and hands the raw response text to a JsonRequestTask. executeAync
 * creates the wrapper, attaches the AsyncTask and starts it, then notifies an optional listener on
 * completion. execute builds on this by waiting for the response and parsing it into the given
 * class.
 */
package jp.co.nordalio.pos.common.web;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import jp.co.nordalio.pos.common.listener.CompleteListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class JsonRequestLoader
{
    private Map<String, Object> requestParams;

    private String url;

    public JsonRequestLoader(String url)
    {
        this.url = url;
    }

    public JsonRequestLoader(String url, Map<String, Object> requestParams)
    {
        this.url = url;
        this.requestParams = requestParams;
    }

    /**
     * URLレスポンスを変換して取得します。
     * 
     * @param jsonObjectClazz
     * @return 変換して取得したオブジェクト
     */
    public <T> T execute(Class<T> jsonObjectClazz)
    {

        // This blocks the calling thread until the background request ends, because get waits on
        // the AsyncTask.
        JsonRequestTask jsonRequestTask = executeAync();
        T jsonObject = jsonRequestTask.get(jsonObjectClazz);
        return jsonObject;
    }

    /**
     * URLの非同期リクエスト処理を実行します。 返却されるJsonRequestTaskから非同期リクエストのレスポンスを変換して取得することができます。
     * 
     * @return レスポンス取得タスク
     */
    public <T> JsonRequestTask executeAync()
    {
        return executeAync(null);
    }

    public <T> JsonRequestTask executeAync(final CompleteListener listener)
    {
        final JsonRequestTask jsonRequestTask = new JsonRequestTask();

        AsyncTask<String, String, String> asyncTask = new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params)
            {
                // Any failure is logged and the empty string is returned, so callers see an empty
                // body rather than an exception.
                String msg = "";
                try
                {
                    msg = requestExecute();
                }
                catch (final Exception e)
                {
                    Log.d("log", e.toString());
                    e.printStackTrace();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // onPostExecute runs only after the response is ready, so get on the passed task
                // returns without waiting.
                if (listener != null) listener.complete(jsonRequestTask);
            }
        };

        // The wrapper must receive the AsyncTask before execute, since execute runs whatever task
        // was set.
        jsonRequestTask.setAsyncTask(asyncTask);
        jsonRequestTask.execute();

        return jsonRequestTask;
    }

    /**
     * URLレスポンスを文字列に変換して取得します。
     * 
     * @return リクエスト結果
     */
    private String requestExecute() throws IOException, UnsupportedEncodingException
    {
        // HttpClient 処理
        DefaultHttpClient client = new DefaultHttpClient();

        String requestUrl = this.url;
        if (this.requestParams != null)
        {
            // Pairs are joined as key=value with & in the map's iteration order, using each
            // value's string form. An empty map leaves the URL unchanged.
            String paramStr = "";
            for (Map.Entry<String, Object> entry : this.requestParams.entrySet())
            {
                if (!"".equals(paramStr))
                {
                    paramStr = paramStr + "&";
                }
                paramStr = paramStr + entry.getKey() + "=" + entry.getValue();
            }

            if (!"".equals(paramStr))
            {
                // A ? at index 1 or later means a query already exists, so the parameters are
                // added with &. For example, a=1 and b=2 give ?a=1&b=2 on a URL without one.
                if (requestUrl.indexOf("?") > 0)
                {
                    requestUrl = requestUrl + "&" + paramStr;
                }
                else
                {
                    requestUrl = requestUrl + "?" + paramStr;
                }
            }
        }

        // GETでアクセス
        HttpGet httpGet = new HttpGet(requestUrl);
        HttpResponse response = client.execute(httpGet);

        // レスポンスを1行ずつ読み込み文字列にして取得
        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
        StringBuilder builder = new StringBuilder();
        // Each line is kept with a trailing newline, so any non-empty output ends in a newline.
        for (String line = null; (line = reader.readLine()) != null;)
        {
            builder.append(line).append("\n");
        }

        // 接続を閉じる
        client.getConnectionManager().shutdown();

        return builder.toString();
    }
}
