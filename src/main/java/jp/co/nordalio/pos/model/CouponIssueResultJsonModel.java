package jp.co.nordalio.pos.model;

/**
 * クーポン取得結果のjsonデータから抽出するモデル
 * 例：
 * {"error_code":"0","message":"データは処理されました","response_date":"20151016153819"}
 *
 */
public class CouponIssueResultJsonModel extends ResultJsonModel {
	/**
	 * エラーコード
	 */
	public String error_code;

	/**
	 * メッセージ
	 */
	public String message;

	/**
	 * 処理完了日
	 *
	 */
	public String response_date;
}
