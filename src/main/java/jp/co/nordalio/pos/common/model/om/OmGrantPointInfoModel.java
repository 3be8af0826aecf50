/*
 * Point-grant request block: an int count beside the list of grant detail lines.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

public class OmGrantPointInfoModel {
	/** ポイント付与数 */
	public int count;

	/** ポイント付与数繰り返し */
	public List<OmGrantPointDetailRequestModel> rq_grant_point_detail_rec;
}
