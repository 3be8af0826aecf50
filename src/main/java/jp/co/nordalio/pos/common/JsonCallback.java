package jp.co.nordalio.pos.common;

import com.androidquery.callback.AjaxStatus;

/**
 * JSONオブジェクトを返すAjax処理のcallback。
 *
 * @param <T> JSONのパースするクラスタイプ
 */
public abstract class JsonCallback<T> {

    /**
     * Ajax処理が正常な場合の処理。
     *
     * @param data パースされたデータ
     * @param rawJson JSON形式のデータ
     */
    public abstract void success(T data, String rawJson);

    /**
     * ex is null when the status was not 200. This default throws, so override it to survive
     * failed requests.
     */
    public void error(AjaxStatus status, Exception ex) {
        if (ex != null) {
            ex.printStackTrace();
        }
        throw new RuntimeException("ajax json request error status:" + status);
    }
}
