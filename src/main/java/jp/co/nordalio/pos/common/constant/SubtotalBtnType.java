/*
 * Subtotal button styles, each pairing a layout resource with a text resource, where 0 means the
 * style has no text.
 */
package jp.co.nordalio.pos.common.constant;

import jp.co.nordalio.pos.R;

public enum SubtotalBtnType {
    NORMAL(R.layout.view_receipt_btn, 0),
    CV(R.layout.view_receipt_btn2, 0),
    PR(R.layout.view_receipt_btn3, R.string.pr_on_btn),
    DOUBLE(R.layout.view_receipt_btn4, R.string.pr_on);

    private int layoutId;
    private int onTextId;

    SubtotalBtnType(int layoutId, int onTextId) {
        this.layoutId = layoutId;
        this.onTextId = onTextId;
    }

    /**
     * Picks the style from two flags: both set gives DOUBLE, only cvFlg gives CV, only prFlg gives
     * PR, and neither gives NORMAL.
     */
    public static SubtotalBtnType of(boolean cvFlg, boolean prFlg) {
        return cvFlg || prFlg ? cvFlg && prFlg ? DOUBLE : cvFlg ? CV : prFlg ? PR : null : NORMAL;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getOnTextId() {
        return onTextId;
    }
}
