package jp.co.nordalio.pos.common.model;

import java.util.Date;
import java.util.List;

/**
 * 請求書アップロード結果用モデル
 */
public class BillUploadResultJsonModel extends JsonModel {

	/** 結果*/
	public int resultType;

	/** 前回アップロード実行日時 */
	public Date executeDate;

	/** コンフリクトリスト*/
	public List<String> conflictReceiptNoList;

	/** メッセージ */
	public String message;
}
