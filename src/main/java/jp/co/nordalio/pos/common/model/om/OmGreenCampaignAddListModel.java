/*
 * Binds JsonListModel's element type to OmGreenCampaignAddModel with no added members.
 */
package jp.co.nordalio.pos.common.model.om;

import jp.co.nordalio.pos.common.model.JsonListModel;

public class OmGreenCampaignAddListModel extends
		JsonListModel<OmGreenCampaignAddModel> {}
