package jp.co.nordalio.pos.common.model;

/**
 * List wrapper binding JsonListModel to PointCampaignModel elements; it adds no members.
 */
public class PointCampaignListJsonModel extends JsonListModel<PointCampaignModel> {
}
