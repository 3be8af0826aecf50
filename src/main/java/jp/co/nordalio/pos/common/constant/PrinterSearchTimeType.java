/*
 * Lists the selectable printer search durations in seconds, 5 to 20 in steps of 5, each with a
 * display label. Both are exposed through the DispName and ValueType interfaces.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;

/**
 * プリンター検索の時間種別
 */
public enum PrinterSearchTimeType implements DispName, ValueType {

    term1(5, "5秒"),
    term2(10, "10秒"),
    term3(15, "15秒"),
    term4(20, "20秒"),
    ;

    private Integer value;
    private String dispName;

    PrinterSearchTimeType(Integer value, String dispName) {
        this.value = value;
        this.dispName = dispName;
    }

    public static PrinterSearchTimeType of(int value) {
        for (PrinterSearchTimeType type : PrinterSearchTimeType.values()) {
            // Each Integer is unboxed for the comparison. A number other than 5, 10, 15 or 20,
            // such as 30, throws a RuntimeException naming the value.
            if (type.value == value) return type;
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    @Override
    public String getDispName() {
        return dispName;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}
