/*
 * Transaction request: an int count beside the list of line details.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmTransactionInfoRequestModel {
	/** 明細数 */
	public int count;
	
	/** 明細数繰り返し */
	public List<OmTransactionInfoDetailModel> rq_tran_info_rec;
}
