package jp.co.nordalio.pos.common.listener;

/**
 * テンキーEnter用Listener
 */
public interface TenKeyEnterListener
{
    /**
     * Enter
     */
    void onEnter();

    /**
     * viewのBackgroundを初期化します。
     */
    void dispose();
}
