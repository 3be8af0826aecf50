/*
 * Subtotal discount modes, each with an integer type code and a Japanese display name.
 */
package jp.co.nordalio.pos.common.constant;

public enum SubtotalDiscountType {
    TAX_RATE(1, "税率"),
    PRORATED(2, "按分")
    ;

    private int type;
    private String dispName;

    SubtotalDiscountType(Integer type, String dispName) {
        this.type = type;
        this.dispName = dispName;
    }

    /**
     * Matches on the type code, and any unknown value, such as 0 or 3, falls back to TAX_RATE
     * instead of failing.
     */
    public static SubtotalDiscountType of(int value) {
        for (SubtotalDiscountType self: values()) {
            if (self.type == value) {
                return self;
            }
        }
        return TAX_RATE;
    }

    public int getType() {
        return type;
    }

    public String getDispName() {
        return dispName;
    }
}
