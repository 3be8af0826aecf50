package jp.co.nordalio.pos.common.model;

/**
 * GREENキャンペーン（om_green_campaign）モデルクラス<br/>
 */
public class OmGreenCampaignModel {
    /**
     * omポイントキャンペーンId
     */
    public long omGreenCampaignId;
    /**
     * キャンペーン番号
     */
    public String campaignNo;
    /**
     * 利用フラグ
     */
    public int useFlg;
    /**
     * 加算ポイント
     */
    public int addPoint;
    /**
     * 表示順
     */
    public int sortNo;
    /**
     * 画像表示フラグ
     */
    public int dispFlg;

    /**
     * 登録日時
     */
    public long registerDatetime;
    /**
     * 更新日時
     */
    public long updateDatetime;
    /**
     * 登録者
     */
    public String registerUser;
    /**
     * 更新者
     */
    public String updateUser;
    /**
     * バージョンNo
     */
    public Long versionNo;
    /**
     * 削除フラグ
     */
    public int delFlg;
}
