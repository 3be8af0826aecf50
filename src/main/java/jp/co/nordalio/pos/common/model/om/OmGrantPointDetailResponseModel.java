/*
 * Per-line point-grant result: transaction key and sub-number, an int result and an error code
 * string.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmGrantPointDetailResponseModel {
	/** トランザクションNO */
	public String   tran_key;

	/** リザルト */
	public int   	data_result;

	/** エラーコード */
	public String   data_errorcode;

	/** トランザクションNO枝番 */
	public int   	tran_seq;
 }
