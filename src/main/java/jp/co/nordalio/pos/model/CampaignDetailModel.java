package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.constant.PsType;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 明細画面.キャンペーン詳細のモデル
 *
 */
public class CampaignDetailModel {

	/** ＰＳ */
	private int ps;

	/** キャンペーン名 */
	private String campaignName;

	/** 金額 */
	private long amount;

	/** ポイント */
	private long point;

	/**
	 * This leaves ps, amount and point at 0 and campaignName null until they are set.
	 */
	public CampaignDetailModel() {
	}

	/**
	 * コンストラクタ
	 *
	 * @param model OMキャンペーンモデル
	 * @param type PSタイプ
	 */
	public CampaignDetailModel(OmCampaignModel model, PsType type) {
		// model and type must both be non-null. type is dereferenced here, before the null-safe
		// comparison below.
		this.ps = type.getValue();
		this.campaignName = model.getCampaignName();
		// Only Proper takes the proper totals; every other type takes the sale totals.
		if (ObjectUtils.equals(type, PsType.Proper)) {
			this.amount = model.getProperPointAmountTotal();
			this.point = model.getProperPointAmount();
		} else {
			this.amount = model.getSalePointAmountTotal();
			this.point = model.getSalePointAmount();
		}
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
	 * キャンペーン名 設定
	 *
	 * @param campaignName
	 */
	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	/**
	 * 金額 取得
	 *
	 * @return 金額
	 */
	public long getAmount() {
		return amount;
	}

	/**
	 * 金額 設定
	 *
	 * @param amount
	 */
	public void setAmount(long amount) {
		this.amount = amount;
	}

	/**
	 * ポイント 取得
	 *
	 * @return ポイント
	 */
	public long getPoint() {
		return point;
	}

	/**
	 * ポイント 設定
	 *
	 * @param point
	 */
	public void setPoint(long point) {
		this.point = point;
	}

	/**
	 * ＰＳ 取得
	 *
	 * @return ＰＳ
	 */
	public int getPs() {
		return ps;
	}

	/**
	 * ＰＳ 設定
	 *
	 * @param ps
	 */
	public void setPs(int ps) {
		this.ps = ps;
	}
}
