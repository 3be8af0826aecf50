/*
 * One print instruction, read by its PrintType: a text run, a rule, an image, a line break or a
 * paper feed, optionally with an (x, y) position for area layouts. Each constructor sets only the
 * fields its kind needs and leaves the rest at zero or null. So an unset alignment means left, an
 * unset size means standard, and an unset position means the origin. After construction only
 * isShift can change.
 */
package jp.co.nordalio.pos.printer;

import android.graphics.Bitmap;

import jp.co.nordalio.pos.common.constant.PrintType;

/**
 * 印字データ1件（テキスト・罫線・画像・改行・送り等）。
 * Sunmiの印字やカスタマーディスプレイでは PrintContentStar がbitmapに変換する。
 */
public class PrinterText {

    /** 種類 */
    private PrintType type = PrintType.TEXT;
    /** テキスト */
    private String text;
    /** 左寄せテキスト（JUSTIFY） */
    private String left;
    /** 右寄せテキスト（JUSTIFY） */
    private String right;
    /** 寄せ位置 (0:左 1:中央 2:右) */
    private int pos;
    /** 文字サイズ（縦） 0,1:標準 */
    private int fontSize;
    /** 文字サイズ（横） 0,1:標準 */
    private int fontWidth;
    /** 送り量（ドット） */
    private int feed;
    /** 罫線の長さ */
    private int width;
    /** 描写位置X */
    private int x;
    /** 描写位置Y */
    private int y;
    /** 画像 */
    private Bitmap bitmap;
    /** ズレ幅の種類 (0:なし 1:中央ずらし 2,3:キッチン用) */
    private int isShift;

    /**
     * Keeps the default TEXT type, pos 0 (left) and font size 0, which PrintContentStar renders
     * like size 1.
     */
    public PrinterText(String text) {
        this.text = text;
    }

    public PrinterText(String text, int pos) {
        this.text = text;
        this.pos = pos;
    }

    /**
     * 位置指定のテキスト
     */
    public PrinterText(String text, int pos, int x, int y) {
        this.text = text;
        this.pos = pos;
        this.x = x;
        this.y = y;
    }

    /**
     * For kinds whose content is just the type, such as line breaks or flushes.
     */
    public PrinterText(PrintType type) {
        this.type = type;
    }

    /**
     * fontWidth and fontSize are kept apart so a renderer can stretch text horizontally
     * independently of its height.
     */
    public PrinterText(PrintType type, String text, int pos, int isShift, int fontWidth, int fontSize) {
        this.type = type;
        this.text = text;
        this.pos = pos;
        this.isShift = isShift;
        this.fontWidth = fontWidth;
        this.fontSize = fontSize;
    }

    /**
     * 位置指定の画像
     */
    public PrinterText(Bitmap bitmap, int x, int y) {
        // The type is forced to IMAGE so renderers take the bitmap instead of the text.
        this.type = PrintType.IMAGE;
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
    }

    /**
     * 紙送り
     * @param feed 送り量（ドット）
     */
    public PrinterText(int feed) {
        // A feed of zero or less still renders as a 1-dot blank row in PrintContentStar.
        this.type = PrintType.FEED;
        this.feed = feed;
    }

    /**
     * 位置指定の罫線
     */
    static PrinterText line(int x, int y, int width) {
        // No text is set, so PrintContentStar's area renderer draws a solid rule of this width
        // rather than repeating characters.
        PrinterText line = new PrinterText(PrintType.SINGLE_LINE);
        line.x = x;
        line.y = y;
        line.width = width;
        return line;
    }

    /**
     * 位置・文字サイズ指定のテキスト
     */
    static PrinterText sideText(String text, int x, int y, int pos, int isShift, int fontWidth, int fontSize) {
        PrinterText txt = new PrinterText(PrintType.TEXT, text, pos, isShift, fontWidth, fontSize);
        txt.x = x;
        txt.y = y;
        return txt;
    }

    public PrintType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getLeft() {
        return left;
    }

    public String getRight() {
        return right;
    }

    public int getPos() {
        return pos;
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getFontWidth() {
        return fontWidth;
    }

    public int getFeed() {
        return feed;
    }

    public int getWidth() {
        return width;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getIsShift() {
        return isShift;
    }

    /**
     * The only mutator; it lets an existing entry switch its offset kind without being rebuilt.
     */
    public void setIsShift(int isShift) {
        this.isShift = isShift;
    }
}
