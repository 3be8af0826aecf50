// Stand-in for com.brilavik.sdk.thermalprinter.util.FileUtil of the SII thermal printer SDK
// (not on any registry): turns a bitmap into black and white and into the raster bytes that
// follow a GS v 0 command (one bit a dot, 1 = black, most significant bit leftmost, each row
// padded to whole bytes).
package com.brilavik.sdk.thermalprinter.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class FileUtil {

    /** Black where a pixel is opaque and darker than mid-grey, white elsewhere. */
    public static Bitmap getMonoChromeImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap mono = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                mono.setPixel(x, y, isBlack(bitmap.getPixel(x, y)) ? Color.BLACK : Color.WHITE);
            }
        }
        return mono;
    }

    public static byte[] getRasterBitImage(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int rowBytes = (width + 7) / 8;
        byte[] raster = new byte[rowBytes * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isBlack(bitmap.getPixel(x, y))) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }

    private static boolean isBlack(int pixel) {
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return Color.alpha(pixel) >= 128 && luminance < 128;
    }
}
