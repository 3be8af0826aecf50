/*
 * Result of status, message and data, each held as a plain string.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmVisitPointFSResultModel{

	/** ステータス */
	public String status;

	/** メッセージ */
	public String message;

	/** データ */
	public String data;
}
