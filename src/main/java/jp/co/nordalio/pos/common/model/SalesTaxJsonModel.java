/*
 * Holds one tax-rate record: an integer rate that applies from a start date, a rounding option
 * code and a deletion flag. It also carries a version number and registration and update audit
 * fields. versionNo is a boxed Long and can be null, unlike the primitive rate, rounding and flag
 * fields.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;
import java.util.Date;

public class SalesTaxJsonModel {

	public Long id;

	/** 開始日付 */
	public Date startDate;

	/** 税率　*/
	public int texRate;

	/**端数処理区分　*/
	public int roundOpt;

	/** 削除フラグ　*/
	public int delFlg;

	/** バージョンＮＯ　*/
	public Long versionNo;
	/** 登録日時　*/
	public java.sql.Timestamp registerDatetime;
	/** 登録ユーザーID*/
	public String registerUser;
	/** 更新日時*/
	public Timestamp updateDatetime;
	/** 更新ユーザーID*/
	public String updateUser;

}
