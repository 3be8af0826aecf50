/*
 * Represents the two choices of the point-use slip and coupon-use slip selection. Each choice can
 * be looked up from its numeric index or from its displayed Japanese text.
 */
package jp.co.nordalio.pos.common.constant;

import org.apache.commons.lang3.StringUtils;

/**
 * 「ポイント利用票」、「クーポン利用票」選択ダイアログ選択種別
 */
public enum OutputPrintSelectType {

    POINT_VOTE(0, "ポイント利用票"),
    COUPON_VOTE(1, "クーポン利用票");

    private int value;
    private String text;

    OutputPrintSelectType(int value, String text) {
        this.value = value;
        this.text = text;
    }

    /**
     * 値から取得
     *
     * @param value
     */
    public static OutputPrintSelectType of(int value) {
        // Index 0 is POINT_VOTE and 1 is COUPON_VOTE; any other number throws a RuntimeException
        // naming the value.
        for (OutputPrintSelectType type : OutputPrintSelectType.values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    /**
     * 文字列から取得
     *
     * @param value
     */
    public static OutputPrintSelectType of(String value) {
        for (OutputPrintSelectType type : OutputPrintSelectType.values()) {
            // StringUtils.equals handles null, so a null text matches no constant and throws like
            // any unmatched text. Matching is exact and case-sensitive.
            if (StringUtils.equals(value, type.getText())) {
                return type;
            }
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    public int getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
