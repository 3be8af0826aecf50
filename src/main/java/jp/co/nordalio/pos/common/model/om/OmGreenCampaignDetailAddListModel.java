/*
 * Binds JsonListModel's element type to OmGreenCampaignDetailAddModel with no added members.
 */
package jp.co.nordalio.pos.common.model.om;

import jp.co.nordalio.pos.common.model.JsonListModel;

public class OmGreenCampaignDetailAddListModel extends
		JsonListModel<OmGreenCampaignDetailAddModel> {}
