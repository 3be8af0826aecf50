package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.entity.TBillOmCampaign;

/**
 * T_BILL_OM_CAMPAIGNから取得したキャンペーン情報をセットするモデル
 *
 */
public class BillOmCampaignModel implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** 　基本付与　　 */
	private int addPointBase;

	/** 追加付与　　 */
	private int addPointBonus;

	/** 　基準額　　 */
	private int pointTargetAmount;

	/** キャンペーン番号　　 */
	private String campaignNo;

	/** ポイント有効期限　　 */
	private int pointLimitDate;

	/** 登録日時　　 */
	private long registerDatetime;

	/** 登録ユーザ　　 */
	private String registerUser;

	/**
	 * コンストラクタ
	 *
	 * @param entity
	 */
	public BillOmCampaignModel(TBillOmCampaign entity) {
		// The entity must not be null, since its getters are called at once. Each value is copied
		// at construction, so later changes to the entity do not reach this model.
		this.addPointBase = entity.getAddPointBase();
		this.addPointBonus = entity.getAddPointBonus();
		this.pointTargetAmount = entity.getPointTargetAmount();
		this.campaignNo = entity.getCampaignNo();
		this.pointLimitDate = entity.getPointLimitDate();
		this.registerDatetime = entity.getRegisterDatetime();
		this.registerUser = entity.getRegisterUser();
	}

	/**
	 * 　基本付与　　 取得
	 *
	 * @return 　基本付与　　
	 */
	public int getAddPointBase() {
		return addPointBase;
	}

	/**
	 * 　基本付与　　 設定
	 *
	 * @param addPointBase 基本付与
	 */
	public void setAddPointBase(int addPointBase) {
		this.addPointBase = addPointBase;
	}

	/**
	 * 追加付与　　 取得
	 *
	 * @return 追加付与　　
	 */
	public int getAddPointBonus() {
		return addPointBonus;
	}

	/**
	 * 追加付与　　 設定
	 *
	 * @param addPointBonus 追加付与
	 */
	public void setAddPointBonus(int addPointBonus) {
		this.addPointBonus = addPointBonus;
	}

	/**
	 * 　基準額　　 取得
	 *
	 * @return 　基準額　　
	 */
	public int getPointTargetAmount() {
		return pointTargetAmount;
	}

	/**
	 * 　基準額　　 設定
	 *
	 * @param pointTargetAmount 基準額
	 */
	public void setPointTargetAmount(int pointTargetAmount) {
		this.pointTargetAmount = pointTargetAmount;
	}

	/**
	 * キャンペーン番号　　 取得
	 *
	 * @return キャンペーン番号　　
	 */
	public String getCampaignNo() {
		return campaignNo;
	}

	/**
	 * キャンペーン番号　　 設定
	 *
	 * @param campaignNo キャンペーン番号
	 */
	public void setCampaignNo(String campaignNo) {
		this.campaignNo = campaignNo;
	}

	/**
	 * ポイント有効期限　　 取得
	 *
	 * @return ポイント有効期限　　
	 */
	public Integer getPointLimitDate() {
		// The getter boxes the primitive field into an Integer, so it never returns null.
		return pointLimitDate;
	}

	/**
	 * ポイント有効期限　　 設定
	 *
	 * @param pointLimitDate ポイント有効期限
	 */
	public void setPointLimitDate(Integer pointLimitDate) {
		// Passing null throws NullPointerException when the Integer is unboxed into the int field.
		this.pointLimitDate = pointLimitDate;
	}

	/**
	 * 登録日時　　 取得
	 *
	 * @return 登録日時　　
	 */
	public long getRegisterDatetime() {
		return registerDatetime;
	}

	/**
	 * 登録日時　　 設定
	 *
	 * @param registerDatetime 登録日時
	 */
	public void setRegisterDatetime(long registerDatetime) {
		this.registerDatetime = registerDatetime;
	}

	/**
	 * 登録ユーザ　　 取得
	 *
	 * @return 登録ユーザ　　
	 */
	public String getRegisterUser() {
		return registerUser;
	}

	/**
	 * 登録ユーザ　　 設定
	 *
	 * @param registerUser 登録ユーザ
	 */
	public void setRegisterUser(String registerUser) {
		this.registerUser = registerUser;
	}

}
