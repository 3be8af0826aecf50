/*
 * Typed JsonListModel of BillOmInfoModel records; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class BillOmInfoJsonListModel extends JsonListModel<BillOmInfoModel>{

}
