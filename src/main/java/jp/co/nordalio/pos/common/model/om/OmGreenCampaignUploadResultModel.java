/*
 * Upload outcome on top of JsonModel: an int result type, a list of receipt numbers reported as
 * duplicated, and an error message.
 */
package jp.co.nordalio.pos.common.model.om;

import java.util.List;

import jp.co.nordalio.pos.common.model.JsonModel;

public class OmGreenCampaignUploadResultModel extends JsonModel {
	public int resultType; // 結果種別
	public List<String> conflictReceiptNoList; // 重複が発生した伝票番号
	public String message; // エラー情報
	
}
