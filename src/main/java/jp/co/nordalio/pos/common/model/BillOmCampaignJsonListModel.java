/*
 * Typed JsonListModel of BillingOmCampaignModel records; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class BillOmCampaignJsonListModel extends JsonListModel<BillingOmCampaignModel>{

}
