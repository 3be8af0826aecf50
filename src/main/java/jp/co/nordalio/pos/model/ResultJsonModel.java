package jp.co.nordalio.pos.model;

/**
 * 結果実行型のWebAPIを呼び出した際の抽象JSONレコードモデル
 */
public abstract class ResultJsonModel {
	/** 処理結果コード */
	public String result_code;	
	/** エラーメッセージ */
	public String err_msg;
}
