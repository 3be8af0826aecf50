/*
 * Abstract base for response models that gives each one a String result_code and an err_msg.
 */
package jp.co.nordalio.pos.common.model.om.json;

public abstract class OmResultJsonModel {
	/** 結果コード */
	public String result_code;
	/** エラーメッセージ */
	public String err_msg;
}
