package jp.co.nordalio.pos.common.model;

/**
 * Ad Delivery JsonListModel
 *
 * サイネージ　配信情報リストモデル
 */
public class AdDeliveryJsonListModel extends JsonListModel<AdDeliveryJsonModel> {
	/** 店舗コード */
    public String shopCode;
}
