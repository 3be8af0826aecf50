package jp.co.nordalio.pos.common.util;

import android.graphics.Bitmap;

import jp.co.nordalio.pos.printer.PrinterText;

/**
 * 顧客表示用に生成したbitmapと描写位置を保持するクラス
 * (SunmiCustomerDisplayUtilで使用)
 */
public class ResultBitmap {

    /** 生成したbitmap */
    private Bitmap bitmap;
    /** 寄せ位置 (0:左 1:中央 2:右) */
    private int pos;
    /** ズレ幅の種類 */
    private int isShift;
    /** 描写位置X */
    private int x;
    /** 描写位置Y */
    private int y;

    /**
     * 寄せ位置指定
     * @param bitmap bitmap
     * @param pos 寄せ位置
     * @param isShift ズレ幅の種類
     */
    public ResultBitmap(Bitmap bitmap, int pos, int isShift) {
        this.bitmap = bitmap;
        this.pos = pos;
        this.isShift = isShift;
    }

    /**
     * 印字データの位置情報を引き継ぐ
     * @param bitmap bitmap
     * @param txt 印字データ
     */
    public ResultBitmap(Bitmap bitmap, PrinterText txt) {
        this(bitmap, txt.getPos(), txt.getIsShift());
        this.x = txt.getX();
        this.y = txt.getY();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getPos() {
        return pos;
    }

    public int getIsShift() {
        return isShift;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
