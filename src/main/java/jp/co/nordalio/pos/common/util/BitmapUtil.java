/*
 * Builds Android bitmaps for receipt printing. Image bytes are decoded, shrunk to fit 576 x 139
 * and turned into pure black and white. Text is encoded as a QR code bitmap, and empty text
 * instead yields a small bitmap holding a fixed bold label. Every method is static and no state is
 * kept between calls.
 */
package jp.co.nordalio.pos.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

/**
 * Bitmapユーティリティ
 */
public class BitmapUtil {

    /**
     * Bitmapから2値化されたBitmapを作成する
     *
     * @param bitmap Bitmap
     * @return Bitmap Bitmap
     */
    public static Bitmap createMonoImage(Bitmap bitmap){
        // 編集可能なコピー
        Bitmap mutableBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
        // Target box from the receipt printer size; images are only shrunk to fit it, never
        // enlarged, so a smaller image keeps its size.
        int w = 576;
        int h = 139;

        int width  = mutableBitmap.getWidth();
        int height = mutableBitmap.getHeight();
        // レシートプリンター対応サイズ 576 x 139
        if(width > w || height > h){

            // One factor for both axes keeps the aspect ratio, and the smaller ratio makes both
            // sides fit: for 1152 x 200, min(0.5, 0.695) = 0.5 gives 576 x 100. Math.max with 1
            // keeps each side at least one pixel.
            float scale = Math.min((float) w / width, (float) h / height);
            width = Math.max(1, (int)Math.floor(width * scale));
            height = Math.max(1, (int)Math.floor(height * scale));
            // The scaled result is copied again as mutable RGB_565 so that setPixels below can
            // write into it.
            mutableBitmap = Bitmap.createScaledBitmap(mutableBitmap, width, height, true).copy(Bitmap.Config.RGB_565, true);

        }

        // width and height now hold the final size, so the array covers every pixel of the bitmap
        // being edited.
        int[] pixels = new int[width * height];
        mutableBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int gray      = 0;
        int threshold = 128;
        int alpha     = 255;

        // モノクロイメージ
        for(int y = 0; y < width; y++){
            for(int x = 0; x < height; x++){
                // y walks columns and x walks rows, so x * width + y is the row-major index of
                // each pixel.
                int color = pixels[x * width + y];
                int red   = Color.red(color);
                int green = Color.green(color);
                int blue  = Color.blue(color);

                // A pixel whose channel average is under 128 becomes black and any other becomes
                // white; (100 + 120 + 130) / 3 = 116 gives black.
                gray  = ((red + green + blue) / 3) < threshold ? 0 : alpha;
                red   = gray;
                green = gray;
                blue  = gray;

                pixels[x * width + y] = Color.rgb(red, green, blue);
            }
        }
        mutableBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return mutableBitmap;
    }

    /**
     * Decodes encoded image bytes and returns the fitted black-and-white bitmap from
     * createMonoImage; the stream is closed afterwards and a close failure is only printed.
     */
    public static Bitmap toBitmap(byte[] readBuff) {
        ByteArrayInputStream bais = new ByteArrayInputStream(readBuff);
        Bitmap bitmap = BitmapFactory.decodeStream(bais);
        bitmap = BitmapUtil.createMonoImage(bitmap);
        try {
            bais.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Requests a QR code 300 pixels square.
     */
    public static Bitmap createQRCode(String url) {
        return createQRCode(url, 300);
    }

    /**
     * Null or empty text yields the label bitmap from createNotData. Otherwise the bitmap size
     * comes from the matrix the writer returns, and null is returned if encoding throws
     * WriterException.
     */
    public static Bitmap createQRCode(String url, int width) {
        if (StringUtils.isEmpty(url)) {
            return createNotData();
        }
        Bitmap bitmap = null;
        try {
            // 文字情報をエンコードして、マトリックスを生成
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix bitData = writer.encode(url, BarcodeFormat.QR_CODE, width, width);

            // QRコードの幅と高さが、そのまま bitmap の幅と高さになる。
            int bitWidth = bitData.getWidth();
            int bitHeight = bitData.getHeight();
            int[] pixels = new int[bitWidth * bitHeight];

            // 1dot のデータに対して、画像としてのピクセルデータを作る。
            for (int y = 0; y < bitHeight; y++) {
                int offset = y * bitWidth;
                for (int x = 0; x < bitWidth; x++) {
                    // Set modules become opaque black and unset modules opaque white.
                    pixels[offset + x] = bitData.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            // bitmap に変換して返す。
            bitmap = Bitmap.createBitmap(bitWidth, bitHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, bitWidth, 0, 0, bitWidth, bitHeight);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Draws the fixed label in 24px bold text on white, with a 20px margin above and below it.
     */
    private static Bitmap createNotData() {
        final Paint paint = new Paint();
        String printText = "EC未販売";
        paint.setTextSize(24f);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect rect = new Rect();
        paint.getTextBounds(printText, 0, printText.length(), rect);
        BigDecimal bigDecimal = new BigDecimal(paint.measureText(printText));
        // The measured text width is rounded up to whole pixels, e.g. 95.3 becomes 96, and used as
        // the layout width so the label stays on one line.
        bigDecimal = bigDecimal.setScale(0, BigDecimal.ROUND_UP);
        int offset = 20;
        int lineMaxWidth = bigDecimal.intValue();
        // 文字描画クラス
        TextPaint t = new TextPaint(paint);
        StaticLayout staticLayout = new StaticLayout(printText, t, lineMaxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // Each side is clamped to at least 1 because Bitmap.createBitmap rejects a zero size.
        int width = staticLayout.getWidth() > 0 ? staticLayout.getWidth() : 1;
        int height = staticLayout.getHeight() > 0 ? staticLayout.getHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height + (offset * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // Shifts drawing down by the offset so the text sits between the two margins.
        canvas.translate(0, offset);
        staticLayout.draw(canvas);
        return bitmap;
    }

}
