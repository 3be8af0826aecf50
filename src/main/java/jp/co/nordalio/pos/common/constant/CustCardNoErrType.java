/*
 * Links each card-number check kind to the message resource ID used when a scanned number fails
 * it. NO_CHECK has a null ID, since nothing is checked.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.R;

public enum CustCardNoErrType {

    NO_CHECK(CustCardNoValidateType.NO_CHECK,null),
    ALPHA_NUMERIC(CustCardNoValidateType.ALPHA_NUMERIC,R.string.alert_scan_digit),
    DIGIT(CustCardNoValidateType.DIGIT,R.string.alert_scan_alpha);

    private CustCardNoValidateType type;
    private Integer id;

    CustCardNoErrType(CustCardNoValidateType type, Integer id) {
        this.type = type;
        this.id = id;
    }

    /**
     * Looks the kind up by identity. Any kind without an entry, including null, falls back to
     * NO_CHECK, so getId may return null and callers must handle that.
     */
    public static CustCardNoErrType of(CustCardNoValidateType type){
        for (CustCardNoErrType custCardNoErrType : CustCardNoErrType.values()) {
            if (custCardNoErrType.getType() == type) return custCardNoErrType;
        }
        return NO_CHECK;
    }

    public CustCardNoValidateType getType() {
        return type;
    }

    public Integer getId() {
        return id;
    }

}
