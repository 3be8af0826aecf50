package jp.co.nordalio.pos.printer;

/**
 * 罫線の種類
 */
public enum PrinterLineType {
    /** 一重線 */
    SINGLE_LINE,
    /** 二重線 */
    DOUBLE_LINE
}
