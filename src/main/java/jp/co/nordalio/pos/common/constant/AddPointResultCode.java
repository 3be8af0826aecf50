/*
 * Pairs each point-grant result with an alert message resource ID, so a ResultCode from the
 * point-grant flow can be turned into alert text through of and getId. An ID of 0 marks results
 * that have no message mapped here.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.R;

public enum AddPointResultCode {
    SUCCESS(ResultCode.SUCCESS, 0),
    DATA_ERROR(ResultCode.DATA_ERROR, R.string.alert_error_cancel),
    DB_UPDATE_FAILED(ResultCode.DB_UPDATE_FAILED, 0),
    REQUEST_INVALID(ResultCode.REQUEST_INVALID, 0),
    RESPONSE_INVALID(ResultCode.RESPONSE_INVALID, 0),
    SERVER_CONNECT_FAILED(ResultCode.SERVER_CONNECT_FAILED,0),
    NOT_FOUND(ResultCode.NOT_FOUND, R.string.alert_error_not_found),
    USED(ResultCode.USED, R.string.alert_error_used),
    OVER(ResultCode.OVER, R.string.alert_error_over),
    API_ERROR(ResultCode.API_ERROR, 0);

    private ResultCode code;
    private int id;

    /**
     * コンストラクタ
     * @param code
     * @param id
     */
    private AddPointResultCode(ResultCode code, int id) {
        this.code = code;
        this.id = id;
    }

    /**
     * 付与ポイント戻り値チェック
     * @param code
     * @return
     */
    public static AddPointResultCode of(ResultCode code) {
        for (AddPointResultCode  addPointResultCode : AddPointResultCode.values()) {
            if (addPointResultCode.getCode() == code) {
                return addPointResultCode;
            }
        }
        return null;
    }

    public ResultCode getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}
