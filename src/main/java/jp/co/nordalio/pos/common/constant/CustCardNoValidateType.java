/*
 * Describes the card-number checks a setting can select, each with a numeric setting code, display
 * text, an error code and a regular-expression pattern. NO_CHECK carries null for both the error
 * code and the pattern.
 */
package jp.co.nordalio.pos.common.constant;

public enum CustCardNoValidateType {

    NO_CHECK(1,"",null,null),
    ALPHA_NUMERIC(2,"半角英数字","c013","[¥0-9a-zA-Z¥]+"),
    DIGIT(3,"半角数字","c012","[0-9]+");

    private int type;
    private String dispMsg;
    private String errCode;
    private String pattern;

    CustCardNoValidateType(int type, String dispMsg,String errCode,String pattern) {
        this.type = type;
        this.dispMsg = dispMsg;
        this.errCode = errCode;
        this.pattern = pattern;
    }

    /**
     * Parses the setting text as an int, so a non-numeric or null string throws
     * NumberFormatException before the lookup runs.
     */
    public static CustCardNoValidateType of(String s){
        return of(Integer.valueOf(s));
    }

    /**
     * An unknown code, such as 0 or 4, falls back to NO_CHECK, so a bad setting turns the check
     * off instead of failing.
     */
    public static CustCardNoValidateType of(int type){
        for (CustCardNoValidateType custCardNoValidateType : CustCardNoValidateType.values()) {
            if (custCardNoValidateType.getType() == type) return custCardNoValidateType;
        }
        return NO_CHECK;
    }

    public int getType() {
        return type;
    }

    public String getDispMsg() {
        return dispMsg;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getPattern() {
        return pattern;
    }
}
