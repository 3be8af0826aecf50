/*
 * Result codes, each carrying a one-digit string code that can also be read as an int.
 */
package jp.co.nordalio.pos.common.constant;

public enum ResultCode {
    SUCCESS("0"),
    DATA_ERROR("1"),
    DB_UPDATE_FAILED("2"),
    REQUEST_INVALID("3"),
    RESPONSE_INVALID("4"),
    SERVER_CONNECT_FAILED("5"),
    NOT_FOUND("6"),
    USED("7"),
    OVER("8"),
    API_ERROR("9");

    private String code;

    ResultCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Parses the string code, so API_ERROR gives 9.
     */
    public int getInt() {
        return Integer.valueOf(code);
    }
}
