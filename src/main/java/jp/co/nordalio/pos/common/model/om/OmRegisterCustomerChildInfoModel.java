/*
 * Child registration block: an int count kept beside the list of child entries.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmRegisterCustomerChildInfoModel {

	/** カウント */
	public int count;

	/** 子供登録繰り返し */
	public List<OmRegisterCustomerChildModel> rq_reg_cus_child_rec;

}
