package jp.co.nordalio.pos.common.util;

/**
 * 数値ユーティリティ
 */
public class NumberUtil {

    private NumberUtil() {
    }

    /**
     * null安全な比較 (両方nullの場合もtrue)
     * @param a 数値1
     * @param b 数値2
     * @return 等しい場合true
     */
    public static boolean equals(Long a, Long b) {
        return a == null ? b == null : a.equals(b);
    }
}
