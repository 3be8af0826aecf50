package jp.co.nordalio.pos.common.listener;

import jp.co.nordalio.pos.common.web.JsonRequestTask;

/**
 * サービスから呼び出す、完了時のリスナー
 */
public interface CompleteListener
{
    /**
     * タスクが完了したときに呼び出される。
     * 正常終了、異常終了ともに呼び出される。
     * 
     * @param task 完了したタスク
     */
    public void complete(JsonRequestTask task);
}
