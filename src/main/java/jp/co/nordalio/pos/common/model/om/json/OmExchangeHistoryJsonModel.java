/*
 * One card-number change record holding an id, the card numbers before and after, and the time and
 * user that registered it. It extends neither base model.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.sql.Timestamp;

public class OmExchangeHistoryJsonModel {
	public Long id;
	public String cust_card_no_before;
	public String cust_card_no_after;
	public Timestamp registerDatetime;
	public String registerUser;
}
