package jp.co.nordalio.pos.common.listener;

/**
 * Listener for function key of tenkey
 *
 * テンキー機能キー用Listener
 */
public interface TenKeyOthersListener
{
    /**
     * 1000
     */
    void onThousand();

    /**
     * %
     */
    void onPersent();

    /**
     * ←
     */
    void onBackSpace();

    /**
     * クリア
     */
    void onClear();

    /**
     * viewのBackgroundを初期化します。
     */
    void dispose();
}
