/*
 * Holds a customer's kanji and kana names, an int birth date and a member card number.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmCustomerInfoModel {

	/** 漢字名 */
	public String name_kj;

	/** カナ名 */
	public String name_kn;

	/** 誕生年月日 */
	public int birth_date;
	
	/** 会員カード番号 */
	public String kaiin_no;	
}
