package jp.co.nordalio.pos.common.listener;

import jp.co.nordalio.pos.model.ApiResultModel;

/**
 * WebApi Result Listener
 *
 * WebApi 結果通知リスナー
 */
public interface ApiResultListener<T> {
	/**
	 * 成功時
	 *
	 * @param result リクエストがつつがなく成功した時のみセットされる
	 */
	public void onSuccess(T result);

	/**
	 * 失敗時
	 *
	 * @param result リクエストが異常終了した場合にセットされる<br>
	 * ネットワークエラーなど一連のリクエストが途中で失敗した場合に失敗したステージとエラーがセットされる
	 */
	public void onFailed(ApiResultModel<T> result);

	/**
	 * キャンセル時
	 *
	 * リクエストがキャンセルされた場合に呼び出される
	 */
	public void onCancel();
}
