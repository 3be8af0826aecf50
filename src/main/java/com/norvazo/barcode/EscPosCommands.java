/*
 * Builds the raw byte sequences for printer control commands as static methods that each return a
 * new array, leaving sending to the caller. Many methods write fixed command bytes plus one
 * argument byte. Several instead append the argument as decimal text through string concatenation
 * and getBytes, so a value of 1 becomes the character '1'. Argument checks go through checkRange,
 * which raises PrinterException2 code 7001 with a message naming the valid span, while bitmap
 * conversion failures raise code 106. printBitmap relies on splitBitmapRows to turn a packed
 * one-bit image into stripes 24 dots high.
 */
package com.norvazo.barcode;

import com.norvazo.pos.exception.PrinterException2;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class EscPosCommands {
    /**
     * Rejects n outside 0 to r inclusive with code 7001, and the message shows r: r of 255 gives
     * "Valid values 0<=n<=255".
     */
    private static void checkRange(int n, int r, String text) throws PrinterException2 {
        if ((n < 0) || (n > r))
            throw new PrinterException2(7001, text + " value specified is incorrect\nValid values 0<=n<=" + r);
    }

    /**
     * Bytes 27 and 71, then an argument byte left at 0 by array initialisation.
     */
    public static byte[] doubleStrikeOn() {
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 71;

        return array;
    }

    /**
     * Emits one command per 24-dot stripe: a 5-byte header with mode 33 and the column count as
     * low then high byte, the stripe's column bytes, then a 3-byte footer of 27, 74, 0. Example:
     * width 100 and height 50 give three stripes of 300 bytes each, so the buffer holds 3 × (300 +
     * 8) = 924 bytes.
     */
    public static byte[] printBitmap(byte[] bitmap, int width, int height) throws PrinterException2 {
        List<byte[]> splitBitmap = splitBitmapRows(bitmap, width, height);

        // The extra 8 per stripe covers the 5 header and 3 footer bytes written below, so
        // writeIndex ends exactly at length.
        int length = 0;
        for (int n = 0; n < splitBitmap.size(); n++) {
            length += (splitBitmap.get(n).length + 8);
        }
        byte[] array = new byte[length];

        int columnCount = 0;
        int writeIndex = 0;

        for (int i = 0; i < splitBitmap.size(); i++) {
            byte[] rowArray = splitBitmap.get(i);
            // Each column holds 24 vertical dots packed in 3 bytes. A count over 255 spans both
            // header bytes: 300 columns give 44 and 1.
            columnCount = rowArray.length / 3;

            byte[] arrayHeader = new byte[]{
                            27,
                            42,
                            33,
                            (byte) (columnCount % 256),
                            (byte) (columnCount / 256)
            };
            byte[] arrayFooter = new byte[]{
                            27,
                            74,
                            0
            };

            for (int n = 0; n < arrayHeader.length; n++)
                array[(writeIndex++)] = arrayHeader[n];

            for (int n = 0; n < rowArray.length; n++)
                array[(writeIndex++)] = rowArray[n];

            for (int n = 0; n < arrayFooter.length; n++) {
                array[(writeIndex++)] = arrayFooter[n];
            }
        }

        return array;
    }

    /**
     * Rearranges a row-major one-bit bitmap, whose rows are padded to a multiple of 4 bytes, into
     * stripes 24 dots high. Each list entry holds 3 bytes per column, with the top dot in the high
     * bit of the first byte. Any runtime failure, such as a null bitmap, becomes PrinterException2
     * 106.
     */
    private static List<byte[]> splitBitmapRows(byte[] bitmap, int width, int height) throws PrinterException2 {
        List<byte[]> list = null;
        try {
            // The row stride in bytes rounds the width up to a multiple of 32 pixels: width 100
            // gives 131 / 32 × 4 = 16.
            int row = (width + 31) / 32 * 4;
            int columns = width;
            int pixelMask = 128;

            list = new ArrayList<byte[]>();

            // Columns past 1023 are not emitted, so a wider image is cut at its right edge.
            if (width > 1023) {
                columns = 1023;
            }

            // A height that is not a multiple of 24 still yields a final partial stripe: height 50
            // starts stripes at rows 0, 24 and 48.
            for (int n = 0; n < height; n += 24) {
                byte[] array = new byte[columns * 3];

                for (int k = 0; k < columns; k++) {
                    int w = n;
                    // Column k reads bit (7 - k % 8) of byte k / 8 in each row. The mask restarts
                    // at the high bit every eighth column and is halved after each column.
                    if (k % 8 == 0) {
                        pixelMask = 128;
                    }

                    // Each of the three bytes takes the next 8 rows, the first of them into bit 7.
                    // w carries on from one byte to the next, so the three bytes cover rows n to n
                    // + 23.
                    for (int l = 0; l < 3; l++) {
                        int stripeByte = 0;
                        for (int m = 7; m >= 0; m--) {
                            int byteIndex = (row * w) + (k / 8);

                            // Dots beyond the picture's height or data stay 0.
                            if ((w < height) && (byteIndex < bitmap.length)) {
                                if ((bitmap[byteIndex] & 0xFF & pixelMask) != 0) {
                                    stripeByte += (1 << m);
                                }
                            }
                            w++;
                        }

                        if (k * 3 + l < array.length)
                            array[k * 3 + l] = (byte) stripeByte;
                    }

                    pixelMask /= 2;
                }

                list.add(array);
            }
        }
        catch (Exception ex)
        {
            throw new PrinterException2(106);
        }

        return list;
    }

    /**
     * Builds 29, 86 followed by the character '1' for a percent of 1 to 99, or '0' for 100. A
     * percent of 0 is treated as 100, and any negative value or value over 100 raises 7001.
     */
    public static byte[] paperCut(int percent) throws PrinterException2 {
        byte[] array = new byte[]{
                        29,
                        86
        };
        String text = new String(array);

        if (percent == 0) {
            percent = 100;
        }

        if ((percent > 0) && (percent < 100)) {
            text += "1";
        }
        else if (percent == 100) {
            text += "0";
        }
        else {
            throw new PrinterException2(7001, "Cut value specified is incorrect\nValid values 1% to 100%");
        }
        return text.getBytes();
    }

    /**
     * Scale factors 1 to 8 are stored as 0 to 7, and 0 is kept as 0. The horizontal value fills
     * the high nibble and the vertical value the low one, so hscale 2 and vscale 3 give (1 << 4) |
     * 2 = 0x12. Values below 0 or over 8 fail checkRange with 7001.
     */
    public static byte[] characterScale(int hscale, int vscale) throws PrinterException2 {
        if (vscale > 0) {
            vscale--;
        }
        if (hscale > 0) {
            hscale--;
        }
        checkRange(hscale, 7, "Horizontal Scale");
        checkRange(vscale, 7, "Vertical Scale");

        byte hBits = (byte) (hscale << 4);
        byte vBits = (byte) vscale;

        byte scaleByte = (byte) (hBits | vBits);

        if ((scaleByte < 0) || (scaleByte > 255)) {
            throw new PrinterException2(7001, "Invalid scale value assigned");
        }
        byte[] array = new byte[]{
                        29,
                        33,
                        scaleByte
        };

        return new String(array).getBytes();
    }

    public static byte[] setUnderline0() throws PrinterException2 {
        return setUnderline(0);
    }

    /**
     * Only counts of 0 to 255 pass; anything else raises 7001.
     */
    public static byte[] feedLines(int lines) throws PrinterException2 {
        checkRange(lines, 255, "Line feed value");
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 100;
        array[2] = (byte) lines;

        return array;
    }

    /**
     * Mode 1 gives four bytes with density as the third. Any other mode writes density as two
     * decimal characters inside an 11-byte sequence: 7 becomes '0' and '7'. Only the first two
     * formatted characters are used.
     */
    public static byte[] setBarcodeDensity(int density, int mode) {
        byte[] array = null;
        if (mode == 1) {
            array = new byte[]{
                            28,
                            112,
                            (byte) density,
                            0
            };
        }
        else {
            // The signature requires the catch, but US-ASCII is a charset every Java platform must
            // support.
            try {
                array = String.format("%02d", new Object[]{
                                Integer.valueOf(density)
                }).getBytes("US-ASCII");
            }
            catch (UnsupportedEncodingException ex) {
            }
            array = new byte[]{
                            29,
                            40,
                            76,
                            6,
                            0,
                            48,
                            69,
                            array[0],
                            array[1],
                            1,
                            1
            };
        }

        return array;
    }

    /**
     * Bytes 29 and 66, then an argument byte left at 0.
     */
    public static byte[] setInvertColors() {
        byte[] array = new byte[3];
        array[0] = 29;
        array[1] = 66;

        return array;
    }

    /**
     * Differs from setQrModelTwo only in its last byte, 49 against 50. Byte 4 stays 0 from array
     * initialisation.
     */
    public static byte[] setQrModelOne() {
        byte[] array = new byte[7];
        array[0] = 29;
        array[1] = 40;
        array[2] = 78;
        array[3] = 2;
        array[5] = 48;
        array[6] = 49;

        return array;
    }

    public static byte[] setQrModelTwo() {
        byte[] array = new byte[7];
        array[0] = 29;
        array[1] = 40;
        array[2] = 78;
        array[3] = 2;
        array[5] = 48;
        array[6] = 50;

        return array;
    }

    /**
     * Bytes 27 and 123, then an argument byte left at 0.
     */
    public static byte[] setUpsideDown() {
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 123;

        return array;
    }

    /**
     * Because of the % 48, thickness values 0 to 2 and 48 to 50 pass the check. The value is
     * appended as decimal text after both 27, 45 and 28, 45, so a thickness of 1 gives 27, 45,
     * '1', 28, 45, '1'.
     */
    public static byte[] setUnderline(int thickness) throws PrinterException2 {
        String text;
        checkRange(thickness % 48, 2, "Underline thickness");

        byte[] array = new byte[]{
                        27,
                        45
        };
        String escDash = new String(array);

        String underline0 = escDash + thickness;

        array = new byte[]{
                        28,
                        45
        };
        String fsDash = new String(array);

        String underline1 = fsDash + thickness;

        text = underline0 + underline1;

        return text.getBytes();
    }

    /**
     * codepage is written as its raw low byte without a range check.
     */
    public static byte[] selectCodePage(int codepage) {
        byte[] array = new byte[3];
        array[0] = 28;
        array[1] = 67;
        array[2] = (byte) codepage;

        return array;
    }

    /**
     * Returns 27, 123 and a digit, then 27, 86 and a digit. printmode picks the digits: 1 gives
     * '0' and '0', 257 gives '0' and '1', 258 gives '1' and '1', and 259 gives '1' and '0'. Any
     * other printmode returns null, so callers must check the result.
     */
    public static byte[] setPrintMode(int printmode) {
        byte[] array;
        switch (printmode) {
            case 1:
                byte[] fontArray = new byte[]{
                                27,
                                123
                };
                String fontPrefix = new String(fontArray);

                byte[] newlineArray = new byte[]{
                                27,
                                86
                };
                String newlinePrefix = new String(newlineArray);
                // The digits are concatenated as characters, so 0 becomes byte 48, not byte 0.
                array = new String(fontPrefix + 0 + newlinePrefix + 0).getBytes();
                break;
            case 257:
                byte[] fontBArray = new byte[]{
                                27,
                                123
                };
                String fontBPrefix = new String(fontBArray);

                byte[] newlineBArray = new byte[]{
                                27,
                                86
                };
                String newlineBPrefix = new String(newlineBArray);
                array = new String(fontBPrefix + 0 + newlineBPrefix + 1).getBytes();
                break;
            case 258:
                byte[] fontCArray = new byte[]{
                                27,
                                123
                };
                String fontCPrefix = new String(fontCArray);

                byte[] newlineCArray = new byte[]{
                                27,
                                86
                };
                String newlineCPrefix = new String(newlineCArray);
                array = new String(fontCPrefix + 1 + newlineCPrefix + 1).getBytes();
                break;
            case 259:
                byte[] fontIArray = new byte[]{
                                27,
                                123
                };
                String fontIPrefix = new String(fontIArray);

                byte[] newlineIArray = new byte[]{
                                27,
                                86
                };
                String newlineIPrefix = new String(newlineIArray);
                array = new String(fontIPrefix + 1 + newlineIPrefix + 0).getBytes();
                break;
            default:
                array = null;
        }

        return array;
    }

    /**
     * Only spacing from 0 to 255 passes; anything else raises 7001.
     */
    public static byte[] setRightSpacing(int spacing) throws PrinterException2 {
        checkRange(spacing, 255, "Right Spacing");
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 32;
        array[2] = (byte) spacing;

        return array;
    }

    /**
     * Because the check uses fontnumber % 48, values 0 to 2 and 48 to 50 pass. fontnumber goes raw
     * into the third byte. A second sequence follows, ending in 0 when fontnumber is 0 and 2
     * otherwise, and byte 7 stays 0.
     */
    public static byte[] selectFont(int fontnumber) throws PrinterException2 {
        checkRange(fontnumber % 48, 2, "Font type face values");

        int num = (fontnumber == 0) ? 0 : 2;

        byte[] array = new byte[10];
        array[0] = 27;
        array[1] = 77;
        array[2] = (byte) fontnumber;
        array[3] = 28;
        array[4] = 40;
        array[5] = 65;
        array[6] = 2;

        array[8] = 48;
        array[9] = (byte) num;

        return array;
    }

    public static byte[] enableAutoStatus() {
        byte[] array = new byte[3];
        array[0] = 29;
        array[1] = 97;
        array[2] = 15;

        return array;
    }

    public static byte[] alignLeft() {
        return alignText(0);
    }

    public static byte[] alignCenter() {
        return alignText(1);
    }

    public static byte[] alignRight() {
        return alignText(2);
    }

    /**
     * dotsno is not checked, and only its low 8 bits are kept: 300 becomes 44.
     */
    public static byte[] feedDots(int dotsno) {
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 74;
        array[2] = (byte) dotsno;

        return array;
    }

    /**
     * The margin is written low byte first: 300 gives 44 then 1.
     */
    public static byte[] setLeftMargin(int margin) {
        byte[] array = new byte[4];
        array[0] = 29;
        array[1] = 76;
        array[2] = (byte) (margin % 256);
        array[3] = (byte) (margin / 256);

        return array;
    }

    /**
     * Appends alignment as decimal text, so 1 becomes byte 49. Values 0 to 9 give one byte; larger
     * values give more.
     */
    private static byte[] alignText(int alignment) {
        byte[] array = new byte[2];

        array[0] = 27;
        array[1] = 97;

        String prefix = new String(array);
        String text = prefix + alignment;
        return text.getBytes();
    }

    /**
     * FS & selects Kanji character mode (mode 1); FS . cancels it (mode 0).
     */
    public static byte[] setKanjiMode(int mode) {
        // Mode 1 gives 28, 38; every other value gives 28, 46.
        byte[] array = new byte[2];
        array[0] = 28;
        array[1] = (byte) ((mode == 1) ? 38 : 46);

        return array;
    }

    /**
     * ESC t n selects character code table n (0 to 255).
     */
    public static byte[] selectCharacterTable(int table) throws PrinterException2 {
        checkRange(table, 255, "Character code table");
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 116;
        array[2] = (byte) table;

        return array;
    }

    /**
     * ESC % 0 selects the built-in character set in place of the user-defined one.
     */
    public static byte[] selectDefaultCharacterSet() {
        // The third byte stays 0 from array initialisation.
        byte[] array = new byte[3];
        array[0] = 27;
        array[1] = 37;

        return array;
    }

}
