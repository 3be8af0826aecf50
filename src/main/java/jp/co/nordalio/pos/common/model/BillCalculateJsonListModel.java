package jp.co.nordalio.pos.common.model;

/**
 * BillCalculateJsonModel
 *
 * 請求書レコードモデルのリストモデル
 */
public class BillCalculateJsonListModel extends JsonListModel<BillCalculateModel> {
}
