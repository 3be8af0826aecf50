/*
 * Maps the stored member status number 0 to 3 to a constant with its Japanese label. The number
 * can be read back either as an int or as its decimal string.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * 会員ステータス種類
 */
public enum KaiinStatusType {

    UNREGISTERED(0,"個人情報未登録"),
    REGISTERED(1,"個人情報登録済み"),
    WITHDRAW(2,"退会済み"),
    SWITCHED(3,"カード切替済み")
    ;

    // データ値
    private int value;

    // 文言
    private String description;

    /**
     * コンストラクタ
     */
    KaiinStatusType(int value, String description){
        this.value = value;
        this.description = description;
    }

    /**
     * 種類判定
     * @param value
     * @return KaiinStatusType.INSTANCE
     */
    public static KaiinStatusType of(int value){
        // An undeclared number throws a RuntimeException naming the value, so of(4) fails rather
        // than returning null.
        for(KaiinStatusType statusType : KaiinStatusType.values()) {
            if(statusType.value == value) return statusType;
        }
        throw new RuntimeException("宣言されていない値です[" + value + "]");
    }

    /**
     * For example, SWITCHED gives the string "3".
     */
    public String getStringValue() {
        return String.valueOf(value);
    }

    public int getIntValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
