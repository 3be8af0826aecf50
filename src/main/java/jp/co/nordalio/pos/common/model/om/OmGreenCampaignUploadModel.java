/*
 * Wraps a list of OmGreenCampaignAddModel records in a single object.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmGreenCampaignUploadModel {
	public List<OmGreenCampaignAddModel> list;
}
