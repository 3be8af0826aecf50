package jp.co.nordalio.pos.common.model;

/**
 * registerDatetime is a primitive long here, while most sibling bill models store a nullable Long.
 */
public class BillingOmCampaignModel {

	/** 表番号 */
	public String receiptNo;
	/** キャンペーン番号 */
	public String campaignNo;
	/** ポイント計算対象金額 */
	public int pointTargetAmount;
	/** 計算基礎 */
	public int addPointBase;
	/** ポイントボーナス */
	public int addPointBonus;
	/** 有効期限日数 */
	public Integer pointLimitDate;

	/** 登録者ID */
	public String registerUser;
	/** 登録日時 */
	public long registerDatetime;
}
