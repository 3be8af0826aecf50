/*
 * Collects fixed printer values: width and receipt-height limits, line height, the Shift_JIS
 * charset name, page direction codes 0 to 3, and horizontal offsets used for centering.
 */
package jp.co.nordalio.pos.common.constant;

/**
 * プリンタ関連の定数群
 */
public final class PrinterConstant {

    private PrinterConstant(){}
    public static final int MAX_WIDTH = 576;
    public static final int MAX_RECEIPT_HEIGHT = 1000;
    public static final int LINE_HEIGHT = 30;
    public static final String CHARACTER_SET = "Shift_JIS";

    /**
     * 左詰め
     */
    public static final int DIRECTION_LEFT_TO_RIGHT = 0;

    /**
     * 下詰め
     */
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;

    /**
     * 右詰め
     */
    public static final int DIRECTION_RIGHT_TO_LEFT = 2;

    /**
     * 上詰め
     */
    public static final int DIRECTION_TOP_TO_BOTTOM = 3;

    /**
     * 中央寄せ
     */
    public static final int SHIFT_CENTER_POSITION = 80;
    /**
     * Separate centering offsets for kitchen printing, one for general lines and a larger one for
     * product names.
     */
    public static final int KITCHEN_PRINTER_SHIFT_CENTER_POSITION = 65;
    public static final int KITCHEN_PRINTER_PRODUCT_NAME_SHIFT_CENTER_POSITION = 170;

    /**
     * GREEN CAMPAIGN レシート領収欄 明細文字数最大値
     */
    public static final int GREEN_CAMPAIGN_RECEIPT_LENGTH = 24;
}
