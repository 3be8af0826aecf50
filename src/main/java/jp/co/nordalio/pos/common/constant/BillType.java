/*
 * Maps the stored bill kind value (0 sale, 1 return, 2 cancel) to a constant with its Japanese
 * label. of goes from the stored number to the constant, and is checks a stored value against one
 * constant.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * 伝票の種類
 */
public enum BillType {
    SALE(0, "売上"),
    RETURNED(1, "返品"),
    CANCEL(2, "取消"),
    ;

    // データ値
    private Integer value;

    // 文言
    private String description;

    /**
     * コンストラクタ
     */
    BillType(Integer value, String description) {
        this.setValue(value);
        this.setDescription(description);
    }

    public Integer getValue() {
        return value;
    }

    /**
     * Enum constants are shared singletons, so calling a setter changes the value that of and is
     * see everywhere.
     */
    public void setValue(Integer value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 種類判定
     * @param code
     * @return BillType.INSTANCE
     */
    public static BillType of(int code){
        for (BillType billType : BillType.values()) {
            // 入力値とデータ値が一致した時
            if (billType.getValue() == code) return billType;
        }
        return null;
    }

    /**
     * データ値判定
     * @param value
     * @return true or false
     */
    public boolean is(Integer value) {
        // データ値が一致した時、trueを返す
        return this.value.equals(value) ;
    }
}
