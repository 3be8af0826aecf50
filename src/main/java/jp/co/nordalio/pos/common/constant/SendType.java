/*
 * Send states, each pairing a stored integer value with a Japanese label for display.
 */
package jp.co.nordalio.pos.common.constant;

public enum SendType {
    UNSENT(0, "未送信"),
    SENT(1, "送信済み"),
    SENT_AJUSTMENT(2, "精算データ送信済み"),
    RE_SENT(3, "再送信"),
    CONFLICT(9, "不整合データ");

    /**
     * The values are not contiguous: CONFLICT uses 9, so 4 to 8 match no constant.
     */
    private Integer value;
    private String description;

    SendType(Integer value, String description) {
        this.value = value;
        this.description = description;
    }

    public Integer getValue() {
        return value;
    }
    public String getDescription() {
        return description;
    }
}
