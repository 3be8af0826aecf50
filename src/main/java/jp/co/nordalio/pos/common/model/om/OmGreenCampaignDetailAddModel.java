package jp.co.nordalio.pos.common.model.om;

/**
 * Detail row carrying both receiptNo and seqNo, so one receipt can have several rows.
 */
public class OmGreenCampaignDetailAddModel {
	public long omGreenCampaignId;			// 【OMグリーンキャンペーンID】
	public String receiptNo;				// 【伝票No】
	public int seqNo;						// 【通番】
	public String campaignNo;				// 【キャンペーンNo】
	public int addPoint;					// 【加算ポイント】
	public int cnt;								// 【カウント数】
	public long registerDatetime;			// 【登録日時】
	public String registerUser;				// 【登録ユーザーID】
}
