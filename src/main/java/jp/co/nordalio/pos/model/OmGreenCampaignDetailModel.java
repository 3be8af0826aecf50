/*
 * One line of a green-campaign tally, holding the campaign id and number, a sort key, the per-line
 * points with their display text, and a count. It is built either from the campaign master,
 * starting at a count of 1, or from a saved detail row, keeping that row's stored count. add()
 * raises the count as the same campaign is applied again, and the setters let callers adjust the
 * other fields after construction.
 */
package jp.co.nordalio.pos.model;

import jp.co.nordalio.pos.common.util.CommaUtil;
import jp.co.nordalio.pos.entity.MOmGreenCampaign;
import jp.co.nordalio.pos.entity.TOmGreenCampaignDetail;

/**
 * グリーンキャンペーン明細の情報を保持するモデルクラスです。
 */
public class OmGreenCampaignDetailModel {

    /** グリーンキャンペーンID*/
    private long omGreenCampaignId;
    /** キャンペーン番号*/
    private String campaignNo;
    /** シーケンス番号*/
    private int sortNo;
    /** 一覧表示用文言*/
    private String disp;
    /** 付与ポイント*/
    private int addPoint;
    /** 回数*/
    private int cnt;

    /**
     * Builds from the master record: sortNo comes from the master's sort order and the count
     * starts at 1, standing for one application.
     */
    public OmGreenCampaignDetailModel(MOmGreenCampaign entity) {
        this.omGreenCampaignId = entity.getOmGreenCampaignId();
        this.campaignNo = entity.getCampaignNo();
        this.sortNo = entity.getSortNo();
        // disp is built once from addPoint; setAddPoint later does not refresh it, so the two can
        // differ until setDisp is called too.
        this.disp = CommaUtil.withComma(entity.getAddPoint());
        this.addPoint = entity.getAddPoint();
        this.cnt = 1;
    }

    /**
     * Builds from a saved detail row: sortNo takes the row's seqNo and the count is restored from
     * the row instead of starting at 1.
     */
    public OmGreenCampaignDetailModel(TOmGreenCampaignDetail entity) {
        this.omGreenCampaignId = entity.getOmGreenCampaignId();
        this.campaignNo = entity.getCampaignNo();
        this.sortNo = entity.getSeqNo();
        this.disp = CommaUtil.withComma(entity.getAddPoint());
        this.addPoint = entity.getAddPoint();
        this.cnt = entity.getCnt();
    }

    /**
     * Adds one to the count only; addPoint and disp are unchanged, so a line built from the master
     * reads 2 after one call.
     */
    public void add() {
        this.cnt++;
    }

    /**
     * グリーンキャンペーンIDを取得します。
     * 
     * @return グリーンキャンペーンID
     */
    public long getOmGreenCampaignId() {
        return omGreenCampaignId;
    }

    /**
     * グリーンキャンペーンIDを設定します。
     * 
     * @param omGreenCampaignId
     *            グリーンキャンペーンID
     */
    public void setOmGreenCampaignId(long omGreenCampaignId) {
        this.omGreenCampaignId = omGreenCampaignId;
    }

    /**
     * キャンペーン番号を取得します。
     * 
     * @return キャンペーン番号
     */
    public String getCampaignNo() {
        return campaignNo;
    }

    /**
     * キャンペーン番号を設定します。
     * 
     * @param campaignNo
     *            キャンペーン番号
     */
    public void setCampaignNo(String campaignNo) {
        this.campaignNo = campaignNo;
    }

    /**
     * シーケンス番号を取得します。
     * 
     * @return シーケンス番号
     */
    public int getSortNo() {
        return sortNo;
    }

    /**
     * シーケンス番号を設定します。
     * 
     * @param sortNo
     *            シーケンス番号
     */
    public void setSortNo(int sortNo) {
        this.sortNo = sortNo;
    }

    /**
     * 一覧表示用文言を取得します。
     * 
     * @return 一覧表示用文言
     */
    public String getDisp() {
        return disp;
    }

    /**
     * 一覧表示用文言を設定します。
     * 
     * @param disp
     *            一覧表示用文言
     */
    public void setDisp(String disp) {
        this.disp = disp;
    }

    /**
     * 付与ポイントを取得します。
     * 
     * @return 付与ポイント
     */
    public int getAddPoint() {
        return addPoint;
    }

    /**
     * 付与ポイントを設定します。
     * 
     * @param addPoint
     *            付与ポイント
     */
    public void setAddPoint(int addPoint) {
        this.addPoint = addPoint;
    }

    /**
     * 回数を取得します。
     * 
     * @return 回数
     */
    public int getCnt() {
        return cnt;
    }

    /**
     * 回数を設定します。
     * 
     * @param cnt
     *            回数
     */
    public void setCnt(int cnt) {
        this.cnt = cnt;
    }
}
