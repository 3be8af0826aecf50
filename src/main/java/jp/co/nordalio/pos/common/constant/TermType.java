/*
 * Period choices counted in days with display labels, exposed through the DispName and ValueType
 * interfaces.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;

public enum TermType implements DispName, ValueType {
    term1(30, "30日(約1ヶ月)"),
    term2(90, "90日(約3ヶ月)"),
    term3(180, "180日(約6ヶ月)")


    ;

    private Integer value;
    private String dispName;

    TermType(Integer value, String dispName) {
        this.value = value;
        this.dispName = dispName;
    }

    /**
     * Unboxes each value to compare; only 30, 90 and 180 match, and any other input, e.g. 60,
     * throws a RuntimeException whose message includes that value.
     */
    public static TermType of(int value) {
        for (TermType type: values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    public String getDispName() {
        return dispName;
    }

    public Integer getValue() {
        return value;
    }
}
