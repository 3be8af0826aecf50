package jp.co.nordalio.pos.common.model;

/**
 * BillCouponJsonModel
 *
 * 請求書クーポンレコードモデルのリストモデル
 */
public class BillCouponJsonListModel extends JsonListModel<BillCouponModel>{
}
