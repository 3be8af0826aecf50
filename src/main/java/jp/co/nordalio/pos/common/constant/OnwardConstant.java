/*
 * Holds shared constant values; the private constructor prevents instantiation.
 */
package jp.co.nordalio.pos.common.constant;

public final class OnwardConstant {

    private OnwardConstant() {}

    /**
     * 端末種別
     * 1:POS
     */
    public static final String TERMINAL_TYPE = "1";
}
