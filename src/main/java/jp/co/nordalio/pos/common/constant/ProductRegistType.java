/*
 * Names the two product registration modes, 0 for barcode and 1 for screen touch, with display
 * labels exposed through DispName and ValueType.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.common.DispName;
import jp.co.nordalio.pos.common.ValueType;

/**
 * 商品登録種別
 */
public enum ProductRegistType implements DispName, ValueType {

    BARCODE_REGIST(0, "バーコード商品登録"),
    TOUCH_REGIST(1, "画面タッチ商品登録"),
    ;

    private Integer value;
    private String dispName;

    ProductRegistType(Integer value, String dispName) {
        this.value = value;
        this.dispName = dispName;
    }

    public static ProductRegistType of(int value) {
        // An undeclared number, such as 2, throws a RuntimeException naming the value instead of
        // returning null.
        for (ProductRegistType type : ProductRegistType.values()) {
            if (type.value == value) return type;
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getDispName() {
        return this.dispName;
    }
}
