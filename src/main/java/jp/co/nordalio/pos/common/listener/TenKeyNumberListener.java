package jp.co.nordalio.pos.common.listener;

/**
 * Listener For NumberKey
 *
 * テンキーNumber用Listener
 */
public interface TenKeyNumberListener
{
    /**
     * 数字押下
     * @param value 押下された数字
     */
    void onNumber(int value);

    /**
     * 0
     */
    void onZero();

    /**
     * viewのBackgroundを初期化します。
     */
    void dispose();
}
