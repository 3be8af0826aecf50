package jp.co.nordalio.pos.common.constant;

/**
 * Kind of update sent to the customer display. The constants carry no values, so reordering them
 * changes ordinal().
 */
public enum CustomerDisplaySendType {

    /**
     * 商品
     */
    PRODUCT,

    /**
     * 値引
     */
    DISCOUNT,

    /**
     * 小計値引
     */
    SUBTOTAL_DISCOUNT,

    /**
     * ポイント
     */
    POINT,

    /**
     * 小計
     */
    SUBTOTAL,

    /**
     * 合計
     */
    BILL,

    /**
     * 初期化
     */

    INIT,

    /**
     * 接続完了
     */
    CONNECT,

    /**
     * 小計割増値引
     */
    SUBTOTAL_FRACTION_DISCOUNT;

}
