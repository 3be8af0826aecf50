/*
 * Campaign request: an int count kept as its own field beside the detail list; this class does not
 * tie the two together.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmCampaignInfoRequestModel {

	/** キャンペーン数量 */
	public int count;

	/** キャンペーン数量繰り返し */
	public List<OmCampaignInfoDetailRequestModel> rq_cmpn_info_rec;
}
