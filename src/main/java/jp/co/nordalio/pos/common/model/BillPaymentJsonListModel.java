/*
 * Typed JsonListModel of BillPaymentModel records; it adds no members.
 */
package jp.co.nordalio.pos.common.model;

public class BillPaymentJsonListModel extends JsonListModel<BillPaymentModel> {

}
