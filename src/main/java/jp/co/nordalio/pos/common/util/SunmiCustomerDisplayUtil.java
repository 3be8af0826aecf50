/*
 * Renders a list of PrinterText entries into one Bitmap for a SUNMI customer display or print
 * area. Each entry becomes its own bitmap through the inherited text and line helpers and is kept
 * with its placement data. Each piece is then rotated and drawn onto a white canvas.
 * createPrintRowData fixes the row width and delegates to createData, which lays entries out by
 * position slot and an optional fixed shift; createPrintAreaData places entries at their own
 * coordinates. An even pageDirection gives a horizontal layout and an odd one a vertical layout.
 */
package jp.co.nordalio.pos.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

import jp.co.nordalio.pos.common.constant.PrintType;
import jp.co.nordalio.pos.printer.PrinterText;
import jp.co.nordalio.pos.printer.star.PrintContentStar;

public class SunmiCustomerDisplayUtil extends PrintContentStar
{

    /**
     * Row width that createPrintRowData passes to createData.
     */
    private static final int MAX_WIDTH = 128;

    /**
     * Canvas height for horizontal rows in createData, and the canvas width for vertical ones.
     */
    private static final int MAX_HEIGHT = 40;

    private static final int DEFAULT_FONT = 13;

    /**
     * Only static methods are used, so instances cannot be created from outside.
     */
    private SunmiCustomerDisplayUtil()
    {
        super();
    }

    public static Bitmap createPrintRowData(List<PrinterText> txtList, int pageDirection)
    {

        return createData(txtList, MAX_WIDTH, pageDirection);
    }

    /**
     * Builds one bitmap per entry until the first JUSTIFY entry. If one is found, every entry in
     * the list is rendered again as a left part at slot 0 and a right part at slot 2, and both are
     * appended to the same result list.
     */
    public static Bitmap createData(List<PrinterText> txtList, int width, int pageDirection)
    {
        List<ResultBitmap> result = new ArrayList<ResultBitmap>();
        boolean isJustify = false;
        // テキストをベースにbitmap化
        for (PrinterText txt : txtList)
        {
            if (txt.getType() == PrintType.JUSTIFY)
            {
                isJustify = true;// 左右寄せがある場合は改行ではなく横に並べるようにする
                break;
            }
            Bitmap bmp = null;
            // 線を表示
            if (txt.getType() == PrintType.SINGLE_LINE || txt.getType() == PrintType.DOUBLE_LINE)
                bmp = createBitmapFromLine(txt.getText());
            // テキストを表示
            else
            {

                int fontSize = 0;

                // フォントサイズ設定がない場合はデフォルトを設定
                if (txt.getFontSize() == 0 || txt.getFontSize() == 1) fontSize = DEFAULT_FONT;
                // 基本指定の場合そのまま設定
                else
                    fontSize = txt.getFontSize();

                // Any type other than BOLD gets normal weight here, since JUSTIFY entries have
                // already left the loop.
                if (txt.getType() != PrintType.BOLD)
                    bmp = createBitmapFromText(txt, Typeface.create(Typeface.DEFAULT, Typeface.NORMAL), fontSize);
                else
                    bmp = createBitmapFromText(txt, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), fontSize);
            }
            // pos and isShift are kept with the bitmap because they drive getPosition and the
            // fixed shift when drawing.
            result.add(new ResultBitmap(bmp, txt.getPos(), txt.getIsShift()));
        }
        boolean isOver = false;
        if (isJustify)
        {
            // 左側を位置0、右側を位置2で配置する
            for (PrinterText txt : txtList)
            {
                Bitmap bmpLeft = null;
                Bitmap bmpRight = null;
                if (txt.getType() != PrintType.BOLD)
                {
                    bmpLeft = createBitmapFromText(new PrinterText(txt.getLeft(), 0), Typeface.create(
                                    Typeface.DEFAULT, Typeface.NORMAL));
                    bmpRight = createBitmapFromText(new PrinterText(txt.getRight(), 2), Typeface
                                    .create(Typeface.DEFAULT, Typeface.NORMAL));
                }
                else
                {
                    bmpLeft = createBitmapFromText(new PrinterText(txt.getLeft(), 0), Typeface.create(
                                    Typeface.DEFAULT, Typeface.BOLD));
                    bmpRight = createBitmapFromText(new PrinterText(txt.getRight(), 2), Typeface.create(
                                    Typeface.DEFAULT, Typeface.BOLD));
                }
                result.add(new ResultBitmap(bmpLeft, 0, txt.getIsShift()));
                result.add(new ResultBitmap(bmpRight, 2, txt.getIsShift()));
            }
            // 合計幅が伝票幅を超える場合改行させる
            int sum = 0;
            // Widths are summed for horizontal layouts and heights for vertical ones, because
            // vertical pieces are turned 90 degrees. With width 128 and pieces of 70 and 60
            // pixels, the total is 130, which sets isOver and stacks the pieces into rows.
            for (ResultBitmap resultBitmap : result)
            {
                Bitmap bmp = resultBitmap.getBitmap();
                sum += ((pageDirection % 2) == 0) ? bmp.getWidth() : bmp.getHeight();
            }
            if (sum > width) isOver = true;
        }

        // 縦書きの場合伝票幅を変える
        if (pageDirection % 2 != 0) width = MAX_HEIGHT;
        // For an odd direction, width becomes 40 and maxHeight copies it, giving a 40 by 40
        // canvas. For an even direction the canvas is width by 40, for example 128 by 40 from
        // createPrintRowData.
        int maxHeight = ((pageDirection % 2) == 0) ? MAX_HEIGHT : width;

        Matrix matrix = new Matrix();
        // Each piece is turned by 90 times pageDirection degrees, so direction 2 draws it upside
        // down.
        matrix.postRotate(90 * pageDirection);
        // 伝票サイズ分のbitmap作成
        Bitmap newBm = Bitmap.createBitmap(width, maxHeight, Bitmap.Config.ARGB_8888);
        // 上記のbitmapに描写していく為canvas生成
        Canvas cv = new Canvas(newBm);
        // bitmapを描写したい背景色に変更
        cv.drawColor(Color.WHITE);
        // 縦書きの場合の高さを設定
        int initHeight = 0;
        // 各bitmapを合成させる
        for (ResultBitmap resultBitmap : result)
        {
            Bitmap bmp = resultBitmap.getBitmap();
            // w is the piece's extent along the row after rotation, which getPosition needs to
            // place it in its slot.
            int w = ((pageDirection % 2) == 0) ? bmp.getWidth() : bmp.getHeight();
            Bitmap createBmp = Bitmap.createBitmap(resultBitmap.getBitmap(), 0, 0, bmp.getWidth(), bmp.getHeight(),
                            matrix, true);
            int px = getPosition(resultBitmap.getPos(), w, width, pageDirection);
            // The shift sign flips for any positive direction. With isShift 1, direction 0 moves
            // the piece 80 pixels forward and direction 2 moves it 80 pixels back.
            int shift = pageDirection > 0 ? -1 : 1;
            // 文字ごとに微調整が必要な場合ズレ幅を適用
            if (resultBitmap.getIsShift() == 1)
            {
                shift *= 80;
                px += shift;
            }
            else if (resultBitmap.getIsShift() == 2)
            {
                shift *= 65;
                px += shift;
            }
            else if (resultBitmap.getIsShift() == 3)
            {
                shift *= 170;
                px += shift;
            }
            // 横書きの場合
            if ((pageDirection % 2) == 0)
                cv.drawBitmap(createBmp, px, initHeight, null);
            // 縦書きの場合
            else
                cv.drawBitmap(createBmp, initHeight, px, null);
            // 幅を超える場合は次の行へずらす
            if (isOver) initHeight += bmp.getHeight();
        }
        return newBm;
    }

    /**
     * Places every entry at its own coordinates on a canvas 576 pixels wide whose height grows to
     * fit the lowest entry. The whole result is then turned by 180 degrees times
     * checkMatrix(pageDirection).
     */
    public static Bitmap createPrintAreaData(List<PrinterText> txtList, int pageDirection)
    {

        // 描写位置を基準にbitmapを作成し描写する為保持しておく
        List<ResultBitmap> result = new ArrayList<ResultBitmap>();
        // The height only ever grows from this start value, never shrinks.
        int bmpHeight = 40;// 予備で一定分確保
        // テキストをベースにbitmap化
        for (PrinterText txt : txtList)
        {
            Bitmap bmp = null;
            if (txt.getType() == PrintType.SINGLE_LINE || txt.getType() == PrintType.DOUBLE_LINE)
                bmp = createBitmapFromLine(txt.getText(), txt.getWidth());
            // 画像の場合
            else if (txt.getType() == PrintType.IMAGE)
                bmp = txt.getBitmap();
            // テキストの場合
            else
            {
                if (txt.getType() != PrintType.BOLD)
                    bmp = createBitmapFromText(txt, Typeface.create("HGｺﾞｼｯｸM", Typeface.NORMAL), 13);
                else
                    bmp = createBitmapFromText(txt, Typeface.create(Typeface.DEFAULT, Typeface.BOLD), 13);// テキスト
            }
            result.add(new ResultBitmap(bmp, txt));
            int addHeight = 0;
            int over = 0;
            // 横書き
            if ((pageDirection % 2) == 0)
            {
                // A horizontal entry needs y plus its bitmap height. With y 30 and height 20 the
                // bottom is 50, over is 10, and bmpHeight grows from 40 to 50.
                addHeight = txt.getY() + bmp.getHeight();
                over = addHeight - bmpHeight;
                if (over > 0) bmpHeight += over;
            }
            // 縦書き
            else
            {
                // A vertical entry uses x plus its width, because the piece is turned 90 degrees
                // and x becomes its top edge.
                addHeight = txt.getX() + bmp.getWidth();
                over = addHeight - bmpHeight;
                if (over > 0) bmpHeight += over;
            }
        }
        Matrix mat = new Matrix();
        // Per piece this is only 0 or 90 degrees for non-negative directions; any further
        // 180-degree turn is applied once to the whole canvas at the end.
        mat.postRotate(90 * (pageDirection % 2));
        // 伝票サイズ分のbitmap作成
        int checkMatrix = checkMatrix(pageDirection) * 30;// 余白が必要な向きかチェックし必要ならスペースを確保しておく
        Bitmap newBm = Bitmap.createBitmap(576, bmpHeight + checkMatrix,
                        Bitmap.Config.ARGB_8888);
        // 上記のbitmapに描写していく為canvas生成
        Canvas cv = new Canvas(newBm);
        // bitmapを描写したい背景色に変更
        cv.drawColor(Color.WHITE);
        // 各bitmapを合成させる
        for (ResultBitmap resultBitmap : result)
        {
            Bitmap bmp = resultBitmap.getBitmap();
            Bitmap createBmp = Bitmap.createBitmap(resultBitmap.getBitmap(), 0, 0, bmp.getWidth(), bmp.getHeight(),
                            mat, true);
            int left;
            int top;
            // 横書きの場合
            if ((pageDirection % 2) == 0)
            {
                // x is taken as the right edge. An x of 200 with a 50-pixel bitmap draws from 150,
                // and any x not greater than the width clamps to 0.
                left = resultBitmap.getX() - bmp.getWidth() > 0 ? resultBitmap.getX() - bmp.getWidth() : 0;
                top = resultBitmap.getY() + checkMatrix;
            }
            else
            {
                // The vertical case swaps axes: y minus the bitmap height gives the left edge, and
                // x plus the margin gives the top.
                left = resultBitmap.getY() - bmp.getHeight() > 0 ? resultBitmap.getY() - bmp.getHeight() : 0;
                top = resultBitmap.getX() + checkMatrix;
            }

            cv.drawBitmap(createBmp, left, top, null);
        }

        Matrix matrix = new Matrix();
        // The same checkMatrix result that sized the top margin scales this turn, so a result of 0
        // leaves the layout unturned.
        matrix.postRotate(180 * checkMatrix(pageDirection));
        return Bitmap.createBitmap(newBm, 0, 0, newBm.getWidth(), newBm.getHeight(), matrix, true);
    }

}
