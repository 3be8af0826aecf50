package jp.co.nordalio.pos.common.dto;

import java.sql.Timestamp;

/**
 * ShopProductPrice JsonModel
 *
 * ShopProductPrice Jsonモデル
 */
public class ShopProductPriceJsonModel {
	/** ID */
	public Long id;
	/** 店舗ID */
	public Long shopId;
	/** 商品ID */
	public Long productId;
	/** 期間ID */
	public Long shopTermId;
	/** 販売価格 */
	public int sellingPrice;
	/** 開始日時 */
	public Timestamp startDate;
	/** 終了日時 */
	public Timestamp endDate;
	/** 削除フラグ */
	public int delFlg;
	/** 登録日時 */
	public Timestamp registerDatetime;
	/** 登録者ID */
	public String registerUser;
	/** 更新日時 */
	public Timestamp updateDatetime;
	/** 更新者ID */
	public String updateUser;
	/** バージョンNo */
	public Long versionNo;
}
