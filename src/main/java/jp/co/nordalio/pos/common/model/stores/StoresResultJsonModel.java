package jp.co.nordalio.pos.common.model.stores;

/**
 * STORES 応答の基底クラス
 */
public abstract class StoresResultJsonModel {
    /**
     * 処理結果コード
     */
    public String result_code;

    /**
     * 処理結果メッセージ
     */
    public String err_msg;

    /**
     * エラー情報制御
     */
    public StoresErrorJsonModel[] errors;
}
