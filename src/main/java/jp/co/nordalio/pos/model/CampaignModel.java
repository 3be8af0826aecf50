/*
 * Serializable holder for one campaign as the UI sees it, filled by one of three constructors that
 * mark where the data came from. The entity constructor copies a stored campaign and sets dbFlg to
 * 1. The constructor taking the om-package model takes only a number and a name, and sets dbFlg to
 * 0 and rangeFlg to 1. The id/name constructor sets just the id and the names. Every field the
 * chosen constructor does not set keeps the Java default: 0 for numbers and null for references.
 */
package jp.co.nordalio.pos.model;

import java.io.Serializable;

import jp.co.nordalio.pos.entity.MCampaign;

/**
 * キャンペーン UI用
 */
public class CampaignModel implements Serializable {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** キャンペーンID */
	private long campaignId;

	/** 企画No */
	private String planningNo;

	/** キャンペーン名 */
	private String campaignName;

	/** キャンペーン表示名 */
	private String campaignDispName;

	/** DBフラグ(1:DBから取得、0:OMから取得) */
	private int dbFlg;

	/** 範囲フラグ */
	private int rangeFlg;

	/** 適用開始日 */
	private long applyStartDate;

	/** 適用終了日 */
	private long applyEndDate;

	/** 対象店舗フラグ */
	private int targetShopFlg;

	/** 登録日時 */
	private long registerDatetime;

	/** 登録ユーザー */
	private String registerUser;

	/** 更新日時 */
	private long updateDatetime;

	/** 更新ユーザー */
	private String updateUser;

	/** 削除フラグ */
	private int delFlg;

	/** バージョンNo */
	private Long versionNo;

	/**
	 * コンストラクタ
	 */
	public CampaignModel() {
	}

	/**
	 * コンストラクタ
	 **/
	public CampaignModel(MCampaign entity) {
		// A null entity leaves every field at its default, so dbFlg stays 0 even though nothing
		// was read.
		if (entity != null) {
			this.campaignId = entity.getCampaignId();
			this.planningNo = entity.getPlanningNo();
			this.campaignName = entity.getCampaignName();
			this.campaignDispName = entity.getCampaignDispName();
			this.applyStartDate = entity.getApplyStartDate();
			this.applyEndDate = entity.getApplyEndDate();
			this.targetShopFlg = entity.getTargetShopFlg();
			// rangeFlg is not copied from the entity and stays 0 here, so models built this way
			// always report rangeFlg 0.
			this.dbFlg = 1;
			this.registerDatetime = entity.getRegisterDatetime();
			this.registerUser = entity.getRegisterUser();
			this.updateDatetime = entity.getUpdateDatetime();
			this.updateUser = entity.getUpdateUser();
			this.versionNo = entity.getVersionNo();
			this.delFlg = entity.getDelFlg();
		}

	}

	/**
	 * The fully qualified type is the om-package model, read through its public fields. A null
	 * argument throws NullPointerException on the first field access. campaignId, the apply dates
	 * and versionNo stay at their defaults.
	 */
	public CampaignModel(jp.co.nordalio.pos.common.model.om.OmCampaignModel model) {
		this.planningNo = model.cmpn_no;
		this.campaignName = model.cmpn_name;
		// The display name is copied from the same cmpn_name, so name and display name start
		// equal.
		this.campaignDispName = model.cmpn_name;
		this.dbFlg = 0;
		// Only this constructor gives rangeFlg a nonzero value; elsewhere it changes only through
		// setRangeFlg.
		this.rangeFlg = 1;
	}

	/**
	 * コンストラクタ
	 **/
	public CampaignModel(long id, String name) {
		// dbFlg and rangeFlg both stay 0 here, the same values the om-package constructor sets for
		// dbFlg but not for rangeFlg.
		this.campaignId = id;
		this.campaignName = name;
		this.campaignDispName = name;
	}

	/**
	 * キャンペーンID 取得
	 *
	 * @return キャンペーンID
	 */
	public long getCampaignId() {
		return campaignId;
	}

	/**
	 * キャンペーンID 設定
	 *
	 * @param campaignId キャンペーンID
	 */
	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	/**
	 * 企画No 取得
	 *
	 * @return 企画No
	 */
	public String getPlanningNo() {
		return planningNo;
	}

	/**
	 * 企画No 設定
	 *
	 * @param planningNo 企画No
	 */
	public void setPlanningNo(String planningNo) {
		this.planningNo = planningNo;
	}

	/**
	 * キャンペーン名 取得
	 * 
	 * @return キャンペーン名
	 */
	public String getCampaignName() {
		return campaignName;
	}

	/**
	 * キャンペーン名 設定する
	 * 
	 * @param campaignName キャンペーン名
	 */
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	/**
	 * キャンペーン表示名 取得
	 * 
	 * @return キャンペーン表示名
	 */
	public String getCampaignDispName() {
		return campaignDispName;
	}

	/**
	 * キャンペーン表示名 設定する
	 * 
	 * @param campaignDispName キャンペーン表示名
	 */
	public void setCampaignDispName(String campaignDispName) {
		this.campaignDispName = campaignDispName;
	}

	/**
	 * 適用開始日 取得
	 * 
	 * @return 適用開始日
	 */
	public long getApplyStartDate() {
		return applyStartDate;
	}

	public void setApplyStartDate(long applyStartDate) {
		this.applyStartDate = applyStartDate;
	}

	public long getApplyEndDate() {
		return applyEndDate;
	}

	public void setApplyEndDate(long applyEndDate) {
		this.applyEndDate = applyEndDate;
	}

	/**
	 * 対象店舗フラグ 取得
	 * 
	 * @return 対象店舗フラグ
	 */
	public int getTargetShopFlg() {
		return targetShopFlg;
	}

	/**
	 * 対象店舗フラグ 設定
	 * 
	 * @param targetShopFlg 対象店舗フラグ
	 */
	public void setTargetShopFlg(int targetShopFlg) {
		this.targetShopFlg = targetShopFlg;
	}

	public long getRegisterDatetime() {
		return registerDatetime;
	}

	public void setRegisterDatetime(long registerDatetime) {
		this.registerDatetime = registerDatetime;
	}

	public String getRegisterUser() {
		return registerUser;
	}

	public void setRegisterUser(String registerUser) {
		this.registerUser = registerUser;
	}

	public long getUpdateDatetime() {
		return updateDatetime;
	}

	public void setUpdateDatetime(long updateDatetime) {
		this.updateDatetime = updateDatetime;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public Long getVersionNo() {
		return versionNo;
	}

	public void setVersionNo(Long versionNo) {
		this.versionNo = versionNo;
	}

	public int getDelFlg() {
		return delFlg;
	}

	public void setDelFlg(int delFlg) {
		this.delFlg = delFlg;
	}

	/**
	 * Returns 1 only for models built from a non-null entity, unless changed with setDbFlg; the
	 * default, id/name and om-package constructors all leave 0.
	 */
	public int getDbFlg() {
		return dbFlg;
	}

	public void setDbFlg(int dbFlg) {
		this.dbFlg = dbFlg;
	}

	public int getRangeFlg() {
		return rangeFlg;
	}

	public void setRangeFlg(int rangeFlg) {
		this.rangeFlg = rangeFlg;
	}
}
