/*
 * Pairs one mail address with its mail-magazine selection flag string.
 */
package jp.co.nordalio.pos.common.model.om;

public class OmCustomerMailModel {
	/** メールアドレス */
	public String mail_addr;
	
	/** メールマガジ選択フラグ */
	public String mm_flag;
}
