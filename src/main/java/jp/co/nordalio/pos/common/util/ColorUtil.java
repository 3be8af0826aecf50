/*
 * Turns a six-digit hex color, with or without a leading '#', into an Android packed color int.
 * Missing or wrongly sized input falls back to the default color stored under a preference key,
 * and that value is parsed by the same method.
 */
package jp.co.nordalio.pos.common.util;

import android.graphics.Color;

import jp.co.nordalio.pos.common.PrefKey;
import jp.co.nordalio.pos.common.activity.PosActivity;

public class ColorUtil {
    public static int getRGB(String colorStr, PosActivity activity) {
        int hexColor;
        if (colorStr == null || colorStr.equals("") || colorStr.length() < 6 || colorStr.length() > 7 ) {
            hexColor = getDefaultHexColor(activity);
        } else {
            // Each channel is two hex digits, shifted by one place when a '#' is present:
            // "#FF8000" gives r=255, g=128, b=0. A non-hex character makes Integer.valueOf throw
            // NumberFormatException.
            int r = Integer.valueOf( colorStr.substring(  colorStr.indexOf("#")== -1?0:1,  colorStr.indexOf("#")== -1?2:3),16);
            int g = Integer.valueOf( colorStr.substring(  colorStr.indexOf("#")== -1?2:3,  colorStr.indexOf("#")== -1?4:5),16);
            int b = Integer.valueOf( colorStr.substring(  colorStr.indexOf("#")== -1?4:5,  colorStr.indexOf("#")== -1?6:7),16);
            hexColor = (Color.rgb(r, g, b));
        }

        return hexColor;
    }
    private static int getDefaultHexColor(PosActivity activity) {
        return getRGB(PrefKey.DEFAULT_HEX_COLOR.getString(activity), activity);
    }
}
