package jp.co.nordalio.pos.activity;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Canvas shadow that records the text drawn on bitmaps (the Sunmi receipt and customer display
 * render their text to bitmaps): tests read it with {@link #drawn()}.
 */
@Implements(Canvas.class)
public class TextCanvas extends ShadowLegacyCanvas {

    static final List<String> DRAWN = Collections.synchronizedList(new ArrayList<>());

    @Override
    @Implementation
    protected void drawText(String text, float x, float y, Paint paint) {
        DRAWN.add(text);
        super.drawText(text, x, y, paint);
    }

    /** Everything drawn so far, one text a line. */
    static String drawn() {
        synchronized (DRAWN) {
            return String.join("\n", DRAWN);
        }
    }
}
