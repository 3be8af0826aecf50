/*
 * Mail-choice block: an int count beside the list of mail-choice entries.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmMailChoiceInfoModel {
	/** MM選択数 */
	public int count;
	
	/** MM選択数繰り返し */
	public List<OmMailChoiceModel> rq_mail_choice_rec;
}
