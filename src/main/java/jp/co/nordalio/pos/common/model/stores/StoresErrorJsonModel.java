package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES エラー情報制御Errors型
 */
public class StoresErrorJsonModel {
    /**
     * エラーコード
     */
    public String status;

    /**
     * エラー用メッセージ文字列
     */
    public String title;

    /**
     * エラー詳細メッセージ文字列
     */
    public String detail;

}
