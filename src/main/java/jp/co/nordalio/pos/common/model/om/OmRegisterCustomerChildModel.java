/*
 * Child entry used at customer registration: child number, kanji and kana names, and sex. The
 * birth year, month and day are held as three separate strings.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmRegisterCustomerChildModel {

	public int child_no;			/** 子供ユーザー番号 */
	public String name_kj2;			/** 子供名(姓) */
	public String name_kn2;			/** 子供読み方(姓) */
	public String sex;				/** 性別 */
	public String birth_date_yyyy;	/** 子供誕生日(年) */
	public String birth_date_mm;	/** 子供誕生日(月) */
	public String birth_date_dd;	/** 子供誕生日(日) */
}
