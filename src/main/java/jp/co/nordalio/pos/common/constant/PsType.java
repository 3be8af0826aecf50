/*
 * Point-sale category with data value 1 for proper and 2 for sale; of looks up a constant by its
 * data value.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * ポイントセール区分 (1:プロパー 2:セール)
 */
public enum PsType {

    Proper(1, "プロパー"),
    Sale(2, "セール");

    // データ値
    private int value;

    // 文言
    private String description;

    PsType(int value, String description) {
        this.value = value;
        this.description = description;
    }

    /**
     * 種類判定
     * @param value
     * @return PsType
     */
    public static PsType of(int value) {
        for (PsType type : PsType.values()) {
            if (type.value == value) return type;
        }
        // Any other value, for example 0 or 3, throws a RuntimeException that includes the value
        // in its message.
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
