/*
 * Customer lookup response carrying status fields, the member number, one customer-info object,
 * and lists of mail and child records with their counts.
 */
package jp.co.nordalio.pos.common.model.om.json;

import java.util.List;

import jp.co.nordalio.pos.common.model.om.OmCustomerChildModel;
import jp.co.nordalio.pos.common.model.om.OmCustomerMailModel;
import jp.co.nordalio.pos.common.model.om.OmGetCustomerInfoModel;

/**
 * mail_count and child_count are plain ints; nothing here ties them to the list sizes. Unset ints
 * stay 0 and unset lists stay null.
 */
public class OmCustomerCodeReferenceResultJsonModel extends OmResultJsonModel {
	/** APIキー */
	public String api_key;
	/** 結果コード */
	public int result;
	/** エラーコード */
	public String error_code;
	/** エラー説明 */
	public String error_info;
	/** 会員No */
	public String kaiin_no;
	/** メールレコード数 */
	public int mail_count;
	/** 子供レコード数 */
	public int child_count;
	/** 会員情報取得 */
	public OmGetCustomerInfoModel rs_get_cus_kaiin_info;
	/** メール情報取得 */
	public List<OmCustomerMailModel> rs_get_cus_mail_rec;
	/** 子供情報取得 */
	public List<OmCustomerChildModel> rs_get_cus_child_rec;
}
