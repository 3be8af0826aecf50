package jp.co.nordalio.pos.common.model;

import java.sql.Timestamp;

/**
 * Discount settings for one shop and division. The five discounts are fixed slots, not a list.
 */
public class ShopPriceJsonModel {

	public String shopCode;						// 【店舗コード】
	public Long divisionId;						// 【分類ID】
	/**
	 * These are primitive ints, so an unset slot reads as 0, not null.
	 */
	public int courtesyDiscount1;				// 【値引き１】
	public int courtesyDiscount2;				// 【値引き２】
	public int courtesyDiscount3;				// 【値引き３】
	public int courtesyDiscount4;				// 【値引き４】
	public int courtesyDiscount5;				// 【値引き５】
	public int saleUnitPriceNo;					// 【特売用単価IDNo】
	public int delFlg;							// 【削除フラグ】

	public Long versionNo;				// 【バージョンNO】
	public String registerUser;			// 【登録ユーザーID】
	public Timestamp registerDatetime;	// 【登録日時】
	public String updateUser;			// 【更新ユーザーID】
	public Timestamp updateDatetime;	// 【更新日時】
}
