// Stand-in for com.epson.eposprint.Builder of the Epson ePOS-Print SDK (not on any registry).
// It builds no printer commands: it keeps what it is asked to print as readable text, which
// Print.sendData hands on. Text positions are turned into spaces at 12 dots a half-width
// character (full-width counts 2), underlined spaces into '_', and cut, drawer, image, barcode
// and feed into marks on their own line. Sizes, fonts, language and page geometry leave no trace.
package com.epson.eposprint;

import android.content.Context;
import android.graphics.Bitmap;

public class Builder {
    private final StringBuilder buffer = new StringBuilder();
    private int column = 0;
    private boolean underline = false;

    public Builder(String printerModel, int lang, Context context) throws EposException {
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
        column = 0;
        underline = false;
    }

    public void addTextLang(int lang) throws EposException {
    }

    public void addTextFont(int font) throws EposException {
    }

    public void addTextSize(int width, int height) throws EposException {
    }

    public void addTextAlign(int align) throws EposException {
    }

    /** Arguments: reverse, underline, emphasis, color; 1 switches on, 0 off, -1 leaves as is. */
    public void addTextStyle(int reverse, int ul, int em, int color) throws EposException {
        if (ul == 0 || ul == 1) {
            underline = ul == 1;
        }
    }

    public void addTextPosition(int x) throws EposException {
        moveTo(x / 12);
    }

    public void addText(String text) throws EposException {
        if (text == null) {
            throw new EposException("addText: text is null");
        }
        for (char c : text.toCharArray()) {
            if (c == '\n') {
                buffer.append('\n');
                column = 0;
            } else {
                buffer.append(underline && c == ' ' ? '_' : c);
                column += (c <= '~' || (c >= '｡' && c <= '\uFF9F')) ? 1 : 2;
            }
        }
    }

    public void addPageBegin() throws EposException {
        endLine();
    }

    public void addPageEnd() throws EposException {
        endLine();
    }

    public void addPageDirection(int direction) throws EposException {
    }

    /** Each page area starts on a line of its own. */
    public void addPageArea(int x, int y, int width, int height) throws EposException {
        endLine();
    }

    public void addPagePosition(int x, int y) throws EposException {
        moveTo(x / 12);
    }

    public void addImage(Bitmap data, int x, int y, int width, int height, int color, int mode,
            int halftone, double brightness, int compress) throws EposException {
        if (data == null) {
            throw new EposException("addImage: data is null");
        }
        mark("[IMAGE " + width + "x" + height + "]");
    }

    public void addBarcode(String data, int type, int hri, int font, int width, int height) throws EposException {
        if (data == null) {
            throw new EposException("addBarcode: data is null");
        }
        mark("[BARCODE " + data + "]");
    }

    public void addFeedUnit(int unit) throws EposException {
        mark("[FEED " + unit + "]");
    }

    public void addCut(int type) throws EposException {
        mark("[CUT]");
    }

    public void addPulse(int drawer, int time) throws EposException {
        mark("[DRAWER]");
    }

    /** What has been built since the last clearCommandBuffer. */
    String text() {
        return buffer.toString();
    }

    private void moveTo(int target) {
        if (column > 0 && column >= target) {
            buffer.append(' ');
            column++;
        }
        for (; column < target; column++) {
            buffer.append(' ');
        }
    }

    private void endLine() {
        if (column > 0) {
            buffer.append('\n');
            column = 0;
        }
    }

    private void mark(String mark) {
        endLine();
        buffer.append(mark).append('\n');
    }
}
