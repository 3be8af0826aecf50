/*
 * Temporary customer request with GUID, company code, store code, registration system code and
 * customer number, plus the inherited API key.
 */
package jp.co.nordalio.pos.common.model.om.json;

public class OmTempCustomerJsonModel extends OmJsonModel {
	/** GUID */
	public String guid;
	/** 会社コード */
	public String company_code;
	/** 店舗コード */
	public String store_code_n;
	/** 登録システムコード */
	public String reg_sys_code;
	/** 顧客No */
	public String kaiin_no;

}
