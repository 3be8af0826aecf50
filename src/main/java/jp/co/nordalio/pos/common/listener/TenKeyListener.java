package jp.co.nordalio.pos.common.listener;

/**
 * Default Listener
 *
 * テンキーListener
 * 数字とEnterが同時にする必要がある場合に使用する
 */
public interface TenKeyListener extends TenKeyEnterListener, TenKeyNumberListener, TenKeyOthersListener
{

}
