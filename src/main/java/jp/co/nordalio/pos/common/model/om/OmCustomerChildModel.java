package jp.co.nordalio.pos.common.model.om;

/**
 * The birth date comes split into three Strings. Combining them is left to callers.
 */
public class OmCustomerChildModel {

	/** 子供番号 */
	public int child_no;

	/** 子供漢字名 */
	public String name_kj2;

	/** 子供カナ名 */
	public String name_kn2;

	/** 子供性別 */
	public String sex;

	/** 子供誕生年 */
	public String birth_date_yyyy;

	/** 子供誕生月 */
	public String birth_date_mm;

	/** 子供誕生日 */
	public String birth_date_dd;
}
