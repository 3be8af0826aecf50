package jp.co.nordalio.pos.common.model;

import java.util.Date;

/**
 * Campaign Model
 *
 * キャンペーンモデル
 */
public class CampaignModel{

	/** ID */
	public long campaignId;
	/** キャンペーン名 */
	public String campaignName;
	/** Pos表示名 */
	public String campaignDispName;
	/** 対象店舗　0：全店舗　1：店舗 別途紐づき */
	public int targetShopFlg;
	/** 利用一個人対応フラグ　0：OFF 1：ON */
	public int ilndUseFlg;
	/** 企画番号 */
	public String planningNo;
	/** 開始日時 */
	public Date startDate;
	/** 終了日時 */
	public Date endDate;
	/** 削除フラグ */
	public int delFlg;
	/** 登録日時 */
	public long registerDatetime;
	/** 登録者ID */
	public String registerUser;
	/** 更新日時 */
	public long updateDatetime;
	/** 更新者ID */
	public String updateUser;
	/** 排他制御用バージョン */
	public Long versionNo;
}
