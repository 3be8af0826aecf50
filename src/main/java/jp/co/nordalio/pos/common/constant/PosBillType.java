/*
 * Ties each bill kind number 0 to 2 to its Japanese label, a background color resource and an
 * output-code string resource. One stored number therefore selects how a bill is labelled and
 * colored.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.R;

/**
 * 会計種別
 */
public enum PosBillType {

    SALE(0, "売上", R.color.bgColor, R.string.output_sale_code),
    RETURNED(1, "返品", R.color.bgReturnColor, R.string.output_return_code),
    CANCEL(2, "取消", R.color.bgCancelColor, R.string.output_cancel_code),
    ;

    private Integer value;
    private int color;
    private String text;
    private int cdMsgId;


    /**
     * コンストラクタ
     *
     * @param value
     * @param text
     * @param color
     */
    PosBillType(Integer value, String text, int color, int cdMsgId) {
        this.value = value;
        this.color = color;
        this.text = text;
        this.cdMsgId = cdMsgId;
    }


    /**
     * 種類判定
     *
     * @param value
     * @return PosBillType.INSTANCE
     */
    public static PosBillType of(int value) {
        // Each Integer value is unboxed to compare with the int, so of(2) gives CANCEL. An
        // undeclared number throws a RuntimeException with the value.
        for (PosBillType type : PosBillType.values()) {
            if (type.value == value) return type;
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    public int getValue() {
        return value;
    }

    public int getColorStyleId() {
        return color;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the string resource ID for the kind's output code, such as output_return_code for
     * RETURNED.
     */
    public int getCdMsgId() {
        return cdMsgId;
    }
}
