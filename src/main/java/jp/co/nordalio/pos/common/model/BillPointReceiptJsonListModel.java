/*
 * Typed JsonListModel of BillPointReceiptModel records; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class BillPointReceiptJsonListModel  extends JsonListModel<BillPointReceiptModel>{

}
