/*
 * Mail block: an int count beside the list of mail-address entries.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmCustomerMailInfoModel {

	public int count;
	public List<OmCustomerMailModel> rq_ed_cus_mail_rec;

}
