/*
 * Holds millisecond timeouts for POSQuery calls: 30 * 1000 = 30000 ms for a call, and 30000 * 20 =
 * 600000 ms, ten minutes, for fetching master and transaction data.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * POSQuery関連の定数クラス
 */
public final class PosQueryConstant {

    private PosQueryConstant(){}

    /* POSQueryとの連携時タイムアウト 30秒 */
    public static final int DEFLATE_TIMEOUTT = 30 * 1000;

    /* 商品やTransaction情報の取得タイムアウト 10分 */
    public static final int MASTER_UPDATE_TIMEOUT = DEFLATE_TIMEOUTT * 20;
}
