/*
 * Fixed pixel width and height for the shop logo image on receipts.
 */
package jp.co.nordalio.pos.common.constant;

public final class ReceiptConstant {
    private ReceiptConstant() {
    }

    public static final int SHOP_LOGO_IMG_WIDTH = 576;
    public static final int SHOP_LOGO_IMG_HEIGHT = 139;
}
