package jp.co.nordalio.pos.printer;

/**
 * 用紙カットの種類
 */
public enum PrinterCutType {
    /** フルカット */
    FULL,
    /** パーシャルカット（EPSON・SIIのアダプタでは未対応） */
    PARTIAL
}
