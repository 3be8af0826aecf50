package jp.co.nordalio.pos.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

import jp.co.nordalio.pos.common.util.JsonUtil;

/**
 * JSON通信を行うQueryクラス。
 */
public class PosQuery extends AbstractAQuery<PosQuery> {

    /**
     * コンストラクタ。
     *
     * @param act アクティビティー
     * @param root ルートのビュー
     */
    public PosQuery(Activity act, View root) {
        super(act, root);
    }

    /**
     * コンストラクタ。
     *
     * @param act アクティビティー
     */
    public PosQuery(Activity act) {
        super(act);
    }

    /**
     * コンストラクタ。
     *
     * @param context コンテキスト
     */
    public PosQuery(Context context) {
        super(context);
    }

    /**
     * コンストラクタ。
     *
     * @param view ビュー
     */
    public PosQuery(View view) {
        super(view);
    }

    /**
     * GET メソッドを使って JSON のリクエストを行い、入力したクラスオブジェクトにに返還して取得する。
     *
     * @param url URL
     * @param jsonObjectClazz リクエストから返ってきたJSONオブジェクトを返還する先のクラスタイプ
     * @param callback リクエストから返ってきたJSONデータを処理するメソットが順されたオブジェクト
     * @param timeout タイムアウト時間(単位:ms)
     * @return PosQueryオブジェクト
     */
    public <T> PosQuery json(String url, Class<T> jsonObjectClazz,
            JsonCallback<T> callback, int timeout) {
        AjaxCallback<String> ajaxCallback = this.createAjaxCallBack(jsonObjectClazz, callback, timeout);
        // The body is fetched as a String so the raw text can be passed to success alongside the
        // parsed object.
        super.ajax(url, String.class, ajaxCallback);

        return this;
    }

    /**
     * POST メソットでHTTPの入力パラメーナーを送信し、JSONのリクエストを行い取得する。<br />
     * HTTP のコネクションタイムアウトとして30秒を指定する。<br />
     * HTTPのコネクションタイムアウト時間をを指定するに、 {@link #jsonPost(String, Map, Class, JsonCallback, int)} <br />
     * を使用する。
     *
     * @param url URL
     * @param params キーバリューの形でHTTPに加えるパラメーナー
     * @param jsonObjectClazz リクエストから返ってきたJSONオブジェクトを返還する先のクラスタイプ
     * @param callback リクエストから返ってきたJSONデータを処理するメソットが順されたオブジェクト
     * @return PosQueryオブジェクト
     */
    public <T> PosQuery jsonPost(String url,
            Map<String, ?> params,
            Class<T> jsonObjectClazz,
            JsonCallback<T> callback) {

        AjaxCallback<String> ajaxCallback = this.createAjaxCallBack(jsonObjectClazz, callback, 30000);
        ajaxCallback.method(1); // POST
        ajaxCallback.params(params);
        super.ajax(url, String.class, ajaxCallback);

        return this;
    }

    /**
     * POST メソットでHTTPの入力パラメーナーを送信し、JSONのリクエストを行い取得する。
     *
     * @param url URL
     * @param params キーバリューの形でHTTPに加えるパラメーナー
     * @param jsonObjectClazz リクエストから返ってきたJSONオブジェクトを返還する先のクラスタイプ
     * @param callback リクエストから返ってきたJSONデータを処理するメソットが順されたオブジェクト
     * @param timeout タイムアウト時間(単位:ms)
     * @return PosQueryオブジェクト
     */
    public <T> PosQuery jsonPost(String url,
            Map<String, ?> params,
            Class<T> jsonObjectClazz,
            JsonCallback<T> callback,
            int timeout) {

        AjaxCallback<String> ajaxCallback = this.createAjaxCallBack(jsonObjectClazz, callback, timeout);
        ajaxCallback.method(1); // POST
        ajaxCallback.params(params);
        super.ajax(url, String.class, ajaxCallback);

        return this;
    }

    /**
     * Postメソットを使い、同期でJsonリクエストする。
     *
     * @param url URL
     * @param params 渡すパラメーナー
     * @param jsonObjectClazz JsonデータをパースするオブジェクトのClass
     * @param callback 値を受け取るコールバック
     * @return PosQuery
     */
    public <T> PosQuery syncJsonPost(String url, Map<String, ?> params, Class<T> jsonObjectClazz, JsonCallback<T> callback) {
        // Uses the same 30000 ms default as the asynchronous jsonPost.
        return syncJsonPost(url, params, jsonObjectClazz, callback, 30000);
    }

    /**
     * Postメソットを使い、同期でJsonリクエストする。
     *
     * @param url URL
     * @param params 渡すパラメーナー
     * @param jsonObjectClazz JsonデータをパースするオブジェクトのClass
     * @param callback 値を受け取るコールバック
     * @param timeout タイムアウト時間(単位:ms)
     * @return PosQuery
     */
    public <T> PosQuery syncJsonPost(String url, Map<String, ?> params, Class<T> jsonObjectClazz, JsonCallback<T> callback, int timeout) {
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>();
        ajaxCallback.method(1).params(params); // POST
        ajaxCallback.url(url).type(String.class);
        ajaxCallback.timeout(timeout);
        // Blocks the calling thread until the response arrives or the timeout passes; the callback
        // then runs on this thread.
        sync(ajaxCallback);
        String responseText = ajaxCallback.getResult();
        AjaxStatus status = ajaxCallback.getStatus();
        handleJsonResponse(jsonObjectClazz, callback, responseText, status);
        return this;
    }

    /**
     * ajax用のコールバックを生成する。
     *
     * @param jsonObjectClazz リクエストから返ってきたJSONオブジェクトを返還する先のクラスタイプ
     * @param callback リクエストから返ってきたJSONデータを処理するメソットが順されたオブジェクト
     * @param timeout タイムアウト時間(単位:ms)
     * @return AjaxCallbackのオブジェクト
     */
    @SuppressWarnings("serial")
    private <T> AjaxCallback<String> createAjaxCallBack(
            final Class<T> jsonObjectClazz, final JsonCallback<T> callback, int timeout) {

        // The anonymous subclass forwards the result to handleJsonResponse, so asynchronous and
        // synchronous requests share one success and error path.
        @SuppressWarnings("deprecation")
        AjaxCallback<String> ajaxCallback = new AjaxCallback<String>() {

            @Override
            public void callback(String url, String json, AjaxStatus status) {
            	handleJsonResponse(jsonObjectClazz, callback, json, status);
            }

        };

        // The timeout is in milliseconds and applies to this request only.
        ajaxCallback.timeout(timeout);
        return ajaxCallback;
    }

    /**
     * ajax処理後の結果をcallbackに転送する。
     * @param jsonObjectClazz JsonデータをパースするオブジェクトのClass
     * @param callback 値を受け取るコールバック
     * @param json Json string
     * @param status ajax status
     */
    private <T> void handleJsonResponse( Class<T> jsonObjectClazz, JsonCallback<T> callback, String json, AjaxStatus status) {
    	Exception ex = null;
    	boolean isError = true;

    	// Only HTTP 200 counts as success; any other code, including other 2xx codes, goes
    	// straight to error with ex null.
    	if (status.getCode() == 200) {
    	    try {
    	        T data = JsonUtil.fromJson(json, jsonObjectClazz);
    	        // An exception thrown inside success is caught as well, so error may run after
    	        // success has partly executed.
    	        callback.success(data, json);
    	        isError = false;
    	    } catch (Exception e) {
    	        // ex to err.
    	        ex = e;
    	    }
    	}

    	// error is called once when the status was not 200, or when parsing or success failed.
    	if (isError) {
    	    callback.error(status, ex);
    	}
    }

}
