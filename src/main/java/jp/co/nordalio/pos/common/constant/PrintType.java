/*
 * Names the kinds of step a print sequence can hold: text, lines, images, barcodes, page-mode
 * control, positioning, cutting and drawer opening. The constants carry no data of their own.
 */
package jp.co.nordalio.pos.common.constant;

public enum PrintType {
    TEXT,
    BOLD,
    FEED,
    NEW_LINE,
    LINE,
    SINGLE_LINE,
    DOUBLE_LINE,
    DASHED_LINE,
    IMAGE,
    BARCODE,
    CALL_NUMBER,
    PAGE_INIT,
    CUT,
    BEGIN_PAGE_MODE,
    END_PAGE_MODE,
    PAGE_REFRESH,
    FLUSH,
    SHIFT_CENTERING,
    SHIFT_CENTERING_58mm,
    SHIFT_58mm,
    KITCHEN_PRINT_SHIFT_CENTERING,
    KITCHEN_PRINT_PRODUCT_NAME_SHIFT_CENTERING,
    PAGE_BEGIN,
    PAGE_END,
    PAGE_DIRECTION,
    PAGE_AREA,
    PAGE_POSITION,
    TEXT_SIZE,
    OPEN_DRAWER,
    REVERSE_COLOR,
    REVENUE,
    POSITION,
    JUSTIFY
}
