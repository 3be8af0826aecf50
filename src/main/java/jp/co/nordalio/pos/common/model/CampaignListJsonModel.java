package jp.co.nordalio.pos.common.model;

/**
 * Campaign ListJsonModel
 *
 * キャンペーンJsonリスト
 */
public class CampaignListJsonModel extends JsonListModel<CampaignModel> {

}
