/*
 * Records a member card number change, holding the number before and after. The registration time
 * is stored as a boxed Long rather than a date type.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmExchangeHistoryModel {
	public Long id;							// 【ID】
	public String cust_card_no_before;		// 変更前会員番号
	public String cust_card_no_after;		// 変更後会員番号
	public Long registerDatetime;			// 登録日付
	public String registerUser;			// 【登録ユーザーID】
}
