/*
 * Carries one scanned product barcode between screens; the sending screen calls setBarcode and the
 * receiving screen reads it back with getBarcode.
 */
package jp.co.nordalio.pos.activity.dto;

import jp.co.nordalio.pos.common.activity.ActivityTransitionDto;

/**
 * 小計画面で読み取った商品バーコードを商品登録画面へ渡すパラメータ.
 */
public class ProductBarcodeDto extends ActivityTransitionDto {
    /** serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** バーコード. */
    private String barcode;

    /**
     * Returns null until setBarcode is called.
     */
    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
