/*
 * Holds one unit-price record keyed by id, with a deletion flag and audit fields. id and versionNo
 * are primitive longs, so they default to 0 rather than null.
 */
package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

public class ShopProductUnitPriceJsonModel {

	public long id;								// 【ID】
	public int unitPrice;						// 【特売用単価】
	public int delFlg;							// 【削除フラグ】

	public long versionNo;				// 【バージョンNO】
	public String registerUser;			// 【登録ユーザーID】
	public Timestamp registerDatetime;	// 【登録日時】
	public String updateUser;			// 【更新ユーザーID】
	public Timestamp updateDatetime;	// 【更新日時】
}
