/*
 * Renders PrinterText entries into Android bitmaps for a 576-dot roll, rotating output in
 * 90-degree steps. createData lays one row's entries side by side by alignment, or stacks them
 * when together they are too wide. createPrintAreaData places entries at explicit coordinates on a
 * page whose height grows to fit. Both build each piece through the shared text, rule and blank
 * helpers, and draw it on a white canvas after rotating it with a Matrix.
 */
package jp.co.nordalio.pos.printer.star;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.nordalio.pos.common.constant.PrintType;
import jp.co.nordalio.pos.common.util.ResultBitmap;
import jp.co.nordalio.pos.printer.PrinterText;

import org.apache.commons.lang3.StringUtils;

/**
 * 印字データ(PrinterText)をbitmapに変換する（Sunmiプリンタ用、用紙幅576ドット）。
 * 寄せ位置 pos は 0:左 1:中央 2:右、pageDirection は 90度単位の向き（0:横書き）。
 */
public class PrintContentStar {

    /** 用紙幅(80mm) */
    private static final int PAPER_WIDTH = 576;

    /** 標準の文字サイズ（全角24文字で一行） */
    private static final int BASE_FONT_SIZE = 24;

    /** 改行のみの行の高さ */
    private static final int LINE_HEIGHT = 30;

    /** 罫線行の高さ */
    private static final int RULE_ROW_HEIGHT = 10;

    /** 罫線の太さ */
    private static final int RULE_THICKNESS = 2;

    protected PrintContentStar() {
    }

    /**
     * Defaults are pageDirection 0 (horizontal) and the full 576-dot width. The single-entry forms
     * wrap the entry in a one-element list.
     */
    public static Bitmap createPrintRowData(List<PrinterText> txtList) {
        return createPrintRowData(txtList, 0);
    }

    public static Bitmap createPrintRowData(List<PrinterText> txtList, int pageDirection) {
        return createData(txtList, PAPER_WIDTH, pageDirection);
    }

    public static Bitmap createPrintRowData(PrinterText txt) {
        return createPrintRowData(txt, 0);
    }

    public static Bitmap createPrintRowData(PrinterText txt, int pageDirection) {
        return createData(Collections.singletonList(txt), PAPER_WIDTH, pageDirection);
    }

    /**
     * 一行分のbitmapを作成する。各データを寄せ位置に従って同じ行に並べ、
     * 合計幅が行幅を超える場合は縦に積む。
     */
    public static Bitmap createData(List<PrinterText> txtList, int width, int pageDirection) {
        // Entries whose builder returns null, such as JUSTIFY or an IMAGE with no bitmap, are
        // dropped before measuring.
        List<ResultBitmap> result = new ArrayList<ResultBitmap>();
        for (PrinterText txt : txtList) {
            Bitmap bmp = createBitmap(txt, width);
            if (bmp != null) {
                result.add(new ResultBitmap(bmp, txt.getPos(), txt.getIsShift()));
            }
        }

        // 行方向の合計幅、行の高さ、積んだ場合の高さ
        int sumWidth = 0;
        int maxHeight = 0;
        int sumHeight = 0;
        for (ResultBitmap resultBitmap : result) {
            Bitmap bmp = resultBitmap.getBitmap();
            sumWidth += bmp.getWidth();
            maxHeight = Math.max(maxHeight, bmp.getHeight());
            sumHeight += bmp.getHeight();
        }
        // Example: pieces 200 and 150 wide fit in 576, so the row is as tall as the taller and
        // both share one line. Pieces 400 and 300 overflow, so heights add and each is drawn below
        // the last. A rule is already full width, so a rule with any other entry always stacks.
        boolean isOver = sumWidth > width;
        int rowHeight = Math.max(1, isOver ? sumHeight : maxHeight);

        // Odd directions (90 and 270 degrees) turn the row, so the bitmap's width and height swap.
        boolean horizontal = (pageDirection % 2) == 0;
        // 縦書きの場合は行が縦に伸びる
        Bitmap newBm = horizontal ? Bitmap.createBitmap(width, rowHeight, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(rowHeight, width, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBm);
        cv.drawColor(Color.WHITE);

        Matrix matrix = new Matrix();
        matrix.postRotate(90 * pageDirection);
        int initHeight = 0;
        for (ResultBitmap resultBitmap : result) {
            Bitmap bmp = resultBitmap.getBitmap();
            // Each piece turns by the full 90 times pageDirection, but position and stacking still
            // use its unrotated width and height.
            Bitmap createBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            // Example: centred (pos 1) 100-dot text gives (576 - 100) / 2 = 238, and shift kind 1
            // adds 80 for 318.
            int px = getPosition(resultBitmap.getPos(), bmp.getWidth(), width, pageDirection)
                    + getShift(resultBitmap.getIsShift(), pageDirection);
            if (horizontal) {
                cv.drawBitmap(createBmp, px, initHeight, null);
            } else {
                cv.drawBitmap(createBmp, initHeight, px, null);
            }
            // 幅を超える場合は次の行へずらす
            if (isOver) {
                // Without overflow initHeight stays 0, so entries with the same alignment draw
                // over each other.
                initHeight += bmp.getHeight();
            }
        }
        return newBm;
    }

    /**
     * 用紙幅のbitmapに、描写位置(x, y)を持つデータを配置する。
     * 横書きでは x を右端、y を上端とし、縦書き（奇数の向き）では x と y の役割が入れ替わる。
     * 高さは一番下のデータに合わせて伸びる。
     */
    public static Bitmap createPrintAreaData(List<PrinterText> txtList, int pageDirection) {
        List<ResultBitmap> result = new ArrayList<ResultBitmap>();
        // Starts at one line height, so a page of only small entries is still 30 dots tall.
        int bmpHeight = LINE_HEIGHT;
        for (PrinterText txt : txtList) {
            Bitmap bmp;
            if (txt.getType() == PrintType.SINGLE_LINE) {
                bmp = createBitmapFromLine(txt.getText(), txt.getWidth());
            } else if (txt.getType() == PrintType.DOUBLE_LINE) {
                bmp = createDoubleLine(txt.getWidth());
            } else if (txt.getType() == PrintType.IMAGE) {
                bmp = txt.getBitmap();
            } else {
                bmp = createBitmapFromText(txt, typeface(txt));
            }
            result.add(new ResultBitmap(bmp, txt));
            // The page must reach each piece's lowest edge. Horizontally that is y + height; at 90
            // degrees it is x + width, because the piece is turned. Example: text 29 tall at y =
            // 100 makes the page at least 129.
            int bottom = ((pageDirection % 2) == 0) ? txt.getY() + bmp.getHeight() : txt.getX() + bmp.getWidth();
            bmpHeight = Math.max(bmpHeight, bottom);
        }

        Matrix mat = new Matrix();
        // Pieces only get a quarter turn here; directions 2 and 3 get their half turn once, for
        // the whole page, at the end.
        mat.postRotate(90 * (pageDirection % 2));
        // 180度回転する向きは余白を確保する
        int checkMatrix = checkMatrix(pageDirection) * LINE_HEIGHT;
        Bitmap newBm = Bitmap.createBitmap(PAPER_WIDTH, bmpHeight + checkMatrix, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBm);
        cv.drawColor(Color.WHITE);
        for (ResultBitmap resultBitmap : result) {
            Bitmap bmp = resultBitmap.getBitmap();
            Bitmap createBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
            int left;
            int top;
            if ((pageDirection % 2) == 0) {
                // x is the right edge: text 200 wide at x = 576 starts at 376. A piece wider than
                // x is pinned to 0.
                left = Math.max(0, resultBitmap.getX() - bmp.getWidth());
                top = resultBitmap.getY() + checkMatrix;
            } else {
                // After the quarter turn the drawn width equals the original height, so y acts as
                // the right edge and x as the top.
                left = Math.max(0, resultBitmap.getY() - bmp.getHeight());
                top = resultBitmap.getX() + checkMatrix;
            }
            cv.drawBitmap(createBmp, left, top, null);
        }

        Matrix matrix = new Matrix();
        // Direction 2 ends as a plain 180-degree turn and 3 as 90 plus 180. The margin added at
        // the top before the flip ends up at the bottom.
        matrix.postRotate(180 * checkMatrix(pageDirection));
        return Bitmap.createBitmap(newBm, 0, 0, newBm.getWidth(), newBm.getHeight(), matrix, true);
    }

    /**
     * 一重線の行
     */
    public static Bitmap createLine(int width) {
        return createBitmapFromLine(null, width);
    }

    /**
     * 二重線の行
     */
    public static Bitmap createDoubleLine(int width) {
        // 14 dots tall: the first 2-dot stroke covers rows 3-4 and the second rows 7-8, leaving a
        // 2-dot gap.
        Bitmap bmp = blank(width, RULE_ROW_HEIGHT + RULE_THICKNESS * 2);
        Canvas cv = new Canvas(bmp);
        Paint paint = rulePaint();
        int top = RULE_ROW_HEIGHT / 2 - RULE_THICKNESS;
        cv.drawRect(0, top, width, top + RULE_THICKNESS, paint);
        top += RULE_THICKNESS * 2;
        cv.drawRect(0, top, width, top + RULE_THICKNESS, paint);
        return bmp;
    }

    /**
     * 画像を用紙幅の行に寄せ位置に従って配置する。用紙幅を超える画像は縮小する。
     * 画像がない場合は何も描写しない1ドットの行を返す。
     */
    public static Bitmap createBitmapData(Bitmap bitmap, int pos) {
        if (bitmap == null) {
            return blank(PAPER_WIDTH, 1);
        }
        if (bitmap.getWidth() > PAPER_WIDTH) {
            // Integer scaling keeps the aspect ratio: 1152×400 becomes 576×200. Narrower images
            // keep their size and are only aligned.
            int height = Math.max(1, bitmap.getHeight() * PAPER_WIDTH / bitmap.getWidth());
            bitmap = Bitmap.createScaledBitmap(bitmap, PAPER_WIDTH, height, true);
        }
        Bitmap newBm = blank(PAPER_WIDTH, bitmap.getHeight());
        Canvas cv = new Canvas(newBm);
        cv.drawBitmap(bitmap, getPosition(pos, bitmap.getWidth(), PAPER_WIDTH, 0), 0, null);
        return newBm;
    }

    /**
     * 標準の文字サイズで幅に収まるように改行位置で分割する。テキスト中の改行でも分割する。
     */
    public static List<String> convertFeed(String text, int width) {
        List<String> lines = new ArrayList<String>();
        Paint paint = textPaint(Typeface.DEFAULT, BASE_FONT_SIZE);
        // Limit -1 keeps trailing empty parts, so "a\n" yields "a" and "". Null text yields one
        // empty line.
        for (String part : StringUtils.defaultString(text).split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int i = 0;
            while (i < part.length()) {
                // Walks by code point so a surrogate pair is never split across lines.
                int cp = part.codePointAt(i);
                String ch = new String(Character.toChars(cp));
                // A break happens only once the line holds something, so a character wider than
                // width still gets its own line and no empty line appears.
                if (line.length() > 0 && paint.measureText(line + ch) > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                line.append(ch);
                i += Character.charCount(cp);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * テキストを文字サイズ(px)で描写する。
     */
    protected static Bitmap createBitmapFromText(PrinterText txt, Typeface typeface, int textSize) {
        Paint paint = textPaint(typeface, textSize);
        // 横倍率が縦と異なる場合は横に伸縮する
        if (txt.getFontWidth() > 1 && txt.getFontSize() > 1 && txt.getFontWidth() != txt.getFontSize()) {
            paint.setTextScaleX((float) txt.getFontWidth() / txt.getFontSize());
        }
        String text = StringUtils.defaultString(txt.getText());
        Paint.FontMetrics fm = paint.getFontMetrics();
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        // Height spans the font's ascent to descent but is never less than the text size. Null
        // text gives a 1-dot-wide blank.
        int height = Math.max(textSize, (int) Math.ceil(fm.descent - fm.ascent));
        Bitmap bmp = blank(width, height);
        Canvas cv = new Canvas(bmp);
        cv.drawText(text, 0, fm.ascent < 0 ? -fm.ascent : textSize, paint);
        return bmp;
    }

    /**
     * テキストを印字データの文字サイズ（標準サイズの倍率）で描写する。
     */
    protected static Bitmap createBitmapFromText(PrinterText txt, Typeface typeface) {
        // Size 0 or 1 gives 24px, 2 gives 48px and 3 gives 72px.
        return createBitmapFromText(txt, typeface, BASE_FONT_SIZE * Math.max(1, txt.getFontSize()));
    }

    /**
     * 用紙幅の罫線
     */
    protected static Bitmap createBitmapFromLine(String text) {
        return createBitmapFromLine(text, PAPER_WIDTH);
    }

    /**
     * 罫線を描写する。テキストがある場合はその文字の繰り返しで線を描く。
     */
    protected static Bitmap createBitmapFromLine(String text, int width) {
        width = Math.max(1, width);
        if (StringUtils.isEmpty(text)) {
            Bitmap bmp = blank(width, RULE_ROW_HEIGHT);
            // The 2-dot stroke lands on rows 4-5 of the 10-dot row.
            int top = (RULE_ROW_HEIGHT - RULE_THICKNESS) / 2;
            new Canvas(bmp).drawRect(0, top, width, top + RULE_THICKNESS, rulePaint());
            return bmp;
        }
        Paint paint = textPaint(Typeface.DEFAULT, BASE_FONT_SIZE);
        // Repeats the text as many whole times as fit: if "-" measured 8 dots, 576 / 8 gives 72
        // copies. Text wider than width still appears once, giving a bitmap wider than width.
        int count = Math.max(1, (int) (width / Math.max(1f, paint.measureText(text))));
        return createBitmapFromText(new PrinterText(StringUtils.repeat(text, count)), Typeface.DEFAULT, BASE_FONT_SIZE);
    }

    /**
     * 描写後に180度回転する向き(2:180度 3:270度)なら1、それ以外は0
     */
    protected static int checkMatrix(int pageDirection) {
        // Example: 6 % 4 = 2 gives 1, while 5 % 4 = 1 gives 0.
        return (pageDirection % 4) >= 2 ? 1 : 0;
    }

    /**
     * 寄せ位置から行方向の描写位置を求める。0度以外の向きでは行の並びが逆になる。
     *
     * @param pos 寄せ位置
     * @param w 描写するbitmapの行方向の幅
     * @param width 行の幅
     * @param pageDirection 向き
     */
    protected static int getPosition(int pos, int w, int width, int pageDirection) {
        int px;
        switch (pos) {
            case 1:
                px = (width - w) / 2;
                break;
            case 2:
                px = width - w;
                break;
            default:
                px = 0;
                break;
        }
        // Any positive direction mirrors the offset: left-aligned 100-dot text moves from 0 to
        // 476, while centred text stays at 238.
        if (pageDirection > 0) {
            px = width - w - px;
        }
        return px;
    }

    /**
     * ずらし中央寄せのズレ幅（0度以外の向きでは逆方向）
     */
    private static int getShift(int isShift, int pageDirection) {
        int shift;
        switch (isShift) {
            case 1:
                shift = 80;
                break;
            case 2:
                shift = 65;
                break;
            case 3:
                shift = 170;
                break;
            default:
                return 0;
        }
        // Negated for positive directions to match the mirroring in getPosition.
        return pageDirection > 0 ? -shift : shift;
    }

    /**
     * 一行に並べる印字データ1件をbitmapにする。寄せ指定のみのデータはnull。
     */
    private static Bitmap createBitmap(PrinterText txt, int width) {
        switch (txt.getType()) {
            case JUSTIFY:
                return null;
            case NEW_LINE:
            case FLUSH:
                // Line breaks are 1 dot wide, adding 30 dots of height but almost no row width.
                return blank(1, LINE_HEIGHT);
            case FEED:
                return blank(1, Math.max(1, txt.getFeed()));
            case SINGLE_LINE:
                return createLine(width);
            case DOUBLE_LINE:
                return createDoubleLine(width);
            case DASHED_LINE:
                // Repeats the entry's own text, or "-" when that text is null or empty.
                return createBitmapFromLine(StringUtils.defaultIfEmpty(txt.getText(), "-"), width);
            case IMAGE:
                // May be null, in which case createData drops the entry.
                return txt.getBitmap();
            default:
                return createBitmapFromText(txt, typeface(txt));
        }
    }

    private static Typeface typeface(PrinterText txt) {
        // Only BOLD entries get a bold face; rules made from characters always use the default
        // face.
        return Typeface.create(Typeface.DEFAULT, txt.getType() == PrintType.BOLD ? Typeface.BOLD : Typeface.NORMAL);
    }

    private static Paint textPaint(Typeface typeface, int textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }

    private static Paint rulePaint() {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    private static Bitmap blank(int width, int height) {
        // Bitmap.createBitmap rejects non-positive sizes, hence the clamp to 1. The white fill
        // leaves undrawn areas blank.
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.WHITE);
        return bmp;
    }
}
