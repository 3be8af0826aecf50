package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to OmGreenCampaignModel elements; it adds no members.
 */
public class OmGreenCampaignListJsonModel extends JsonListModel<OmGreenCampaignModel> {
}
