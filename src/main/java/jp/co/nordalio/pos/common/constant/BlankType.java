/*
 * Gives a string of 0 to 5 spaces for a given count; of looks the count up and getBlank returns
 * the spaces.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * 数値に対応する空白文字列
 */
public enum BlankType {
    ZERO_BLANK(0,""),
    SINGLE_BLANK(1," "),
    DOWBLE_BLANK(2,"  "),
    TRIPLE_BLANK(3,"   "),
    QUADRUPLE_BLANK(4,"    "),
    QUINTUPLE_BLANK(5,"     ");

    private Integer value;
    private String blank;

    /**
     * コンストラクタ
     * @param value
     * @param blank
     */
    BlankType(Integer value, String blank) {
        this.value = value;
        this.blank = blank;

    }

    /**
     * 空白パターン取得
     * @param value
     * @return
     */
    public static BlankType of(int value){
        // A count outside 0 to 5 throws a RuntimeException naming the value instead of returning
        // null, so callers must cap the count first. For example, of(3) gives three spaces.
        for(BlankType type : BlankType.values()) {
            if (type.value == value) return type;
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    public Integer getValue() {
        return value;
    }

    public String getBlank() {
        return blank;
    }
}
