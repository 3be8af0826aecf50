package jp.co.nordalio.pos.model;

/**
 * AMC-API出力
 */
public interface AmcApiModel {

    /**
     * JANコード取得
     * @return
     */
    String getJanCode();

    /**
     * 単価取得
     * @return
     */
    int getApiPrice();

    /**
     * 個数取得
     * @return
     */
    int getProductNum();
}
