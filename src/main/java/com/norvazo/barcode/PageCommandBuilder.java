/*
 * Turns marked-up text, bitmaps and pre-encoded image data into printer command bytes, and appends
 * all of it to one ByteBuilder that each print method returns whole. configure and setModel must
 * run before any print call, because unit conversion, fonts, page sizes and timing all come from
 * the PrinterSettings and CitizenPrinter they supply. printText walks its input one character at a
 * time: it encodes plain characters through the configured charset and hands escape sequences to
 * parseTagSequence, which emits cuts, feeds, images, barcodes and style changes. In page mode
 * (printPage, printPages) text goes into a list of per-line buffers, and pendingRuns records the
 * fonts and scales used on the current line so flushPageLine can size that line's feed. The page
 * header and print area are built after the text, because they depend on what was measured, and
 * every step also adds to estimatedTime.
 */
package com.norvazo.barcode;

import com.norvazo.device.UsbPrinter;
import com.norvazo.pos.exception.PrinterException2;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Assembles printer command byte streams for text, page-mode layouts,
 * bitmaps and barcodes.
 */
public final class PageCommandBuilder {

    /**
     * Height multiplier for the characters that follow. printText, printPage and printPages reset
     * it to 1, and the size and scale sequences change it. It is the height-scale key in
     * pendingRuns.
     */
    private int heightScale;
    /**
     * Width multiplier applied to each character's width when lineColumn or cursorX advances. It
     * is also the deepest key in pendingRuns.
     */
    private int widthScale;
    /**
     * Base line advance in dots for page mode. It comes from model.lineSpacing in printPage, or
     * from each entry's RecLineSpacing in printPages. flushPageLine adds 3 dots for each height
     * step above 1.
     */
    private int lineFeedHeight;
    /**
     * Set only by printPages, where the value 258 selects one of two header variants.
     */
    private int printerType;
    /**
     * Set to 1 or 2, according to whether the last encoded character produced one byte or several.
     * It is the byte-count key in pendingRuns.
     */
    private int charByteCount;
    /**
     * Passed as the first argument to every scaleWidth and scaleHeight call, so all dot
     * conversions depend on it.
     */
    private int mediaWidth;
    private int lineSpacing;
    /**
     * Handed to each BarcodeSpec built for a barcode sequence.
     */
    private String encodingName;
    private CitizenPrinter model;
    // font -> code page -> byte count -> height scale -> width scale -> character count
    private HashMap pendingRuns;
    /**
     * Code-page key for pendingRuns, copied from the model when a page starts.
     */
    private int codePage;
    /**
     * Shared accumulation buffer, created once in the constructor and never cleared here. Each
     * print method therefore returns every byte appended since construction, and
     * patchPendingOffset rewrites chunks in place.
     */
    private ByteBuilder output = null;
    private EscPosCommands commands = null;
    private PrinterSettings symbolTable = null;
    /**
     * Number of characters added since the last line break. A cut starts a new line only when it
     * is nonzero, and a right-alignment sequence uses a position placeholder only when it is
     * nonzero.
     */
    private int charsOnLine = 0;
    /**
     * True after a line break, feed, cut, image or barcode. Several branches skip their leading
     * feed while it is set, and isAtLineStart reports it.
     */
    private boolean justNewlined = false;
    /**
     * 0 means left, 1 centre and 2 right, as set by the alignment and reset sequences. printText
     * resets it to 0. Image, barcode and page-line positioning read it.
     */
    private int alignment = 0;
    /**
     * leftMargin holds the last width value sent through characterScale, and rightMargin the last
     * height value. Each scale sequence can then resend the other axis unchanged.
     * buildInitCommands zeroes both.
     */
    private int leftMargin = 0;
    private int rightMargin = 0;
    /**
     * Page mode only. printText writes its init and header commands here instead of to output, and
     * printPage or printPages places the finished header in front of the page buffers.
     */
    private ByteBuilder headerOutput = null;
    /**
     * One ByteBuilder per page-mode line, kept in print order. flushPageLine appends a new one,
     * and the page methods copy them into output in list order.
     */
    private List pageBuffers = null;
    /**
     * The page-mode line buffer now being filled. printText writes characters and sequence bytes
     * here when printMode is 1.
     */
    private ByteBuilder currentPage = null;
    /**
     * 0 for line mode and 1 for page mode. printPage and printPages set it to 1 and reset it to 0
     * in their finally blocks. It decides whether printText writes to output or to currentPage.
     */
    private int printMode = 0;
    /**
     * Set to 1 while printBitmap, printPage or printImageData runs, which enables the absolute
     * horizontal positioning in the image, barcode and line code.
     */
    private int graphicsMode = 0;
    /**
     * Index of the position-command chunk within a page buffer, counted in printPage as chunks are
     * added ahead of it. flushPageLine and printPage replace that chunk for centred or
     * right-aligned lines.
     */
    private int pageBufferIndex = 0;
    /**
     * Running sum of line, image and barcode heights in dots while a page is built.
     */
    private int totalHeight = 0;
    /**
     * Horizontal position in dots on the current page-mode line. It wraps once the next character
     * would pass pageWidth.
     */
    private int cursorX = 0;
    /**
     * Widest line, image or barcode seen in page mode. printPages sends it as the second size
     * field of the print area.
     */
    private int maxWidth = 0;
    /**
     * Line-mode column in dots, reset at each line break. It decides where right-alignment marks
     * fall.
     */
    private int lineColumn = 0;
    /**
     * Column at which the latest right-alignment placeholder was written, or 0 when there is none.
     * markWidth holds the width of the text printed after it.
     */
    private int lastMarkPos = 0;
    private int markWidth = 0;
    /**
     * True only while a barcode sequence is being processed. A flushPageLine call made during that
     * time still runs with no pending text and leaves out the base line feed.
     */
    private boolean inBarcode = false;
    /**
     * Index into the model's fontHeights and fontWidths lists, and the top key of pendingRuns.
     */
    private int fontIndex = 0;
    /**
     * Page width in dots, used for centring, right alignment and page-mode wrapping.
     */
    private int pageWidth = 0;
    /**
     * Charset used to encode ordinary characters and barcode data. A character that cannot be
     * encoded is skipped.
     */
    private String charsetName = "";
    private UsbPrinter connection = null;
    /**
     * Passed to every BarcodeEncoder this class creates.
     */
    private boolean extendedMode = false;
    /**
     * Accumulates the values returned by symbolTable.measure and is never reset here.
     */
    private long estimatedTime = 0L;

    /**
     * Only stores its collaborators. configure and setModel must still be called before any print
     * method, because the helpers dereference symbolTable and model.
     */
    public PageCommandBuilder(EscPosCommands ec, UsbPrinter connection, boolean compat) {
        commands = ec;
        output = new ByteBuilder();
        this.connection = connection;
        extendedMode = compat;
    }

    private int convertUnits(int cells) {
        return symbolTable.scaleWidth(mediaWidth, 1, cells);
    }

    /**
     * Builds a downloadable bitmap command from the image's transposed bits, sized in 8-dot
     * columns and 32-row bands. It returns null when no bits are available, so callers must check
     * the result.
     */
    private byte[] buildBitmap(BitmapJob img, int horiz) {
        byte[] result = null;
        int w = img.widthPixels;
        int h = img.heightPixels;
        // Width in bytes, rounded up: 100 pixels gives (100 + 7) / 8 = 13.
        int wb = (w + 7) / 8;
        // Height rounded up to whole 32-row bands and expressed in bytes: 70 rows gives ceil(70 /
        // 32) = 3 bands, and 3 << 2 = 12.
        int hlenB = (h + 31) / 32 << 2;
        // Horizontal extent in dots, scaled by the settings' height factor. It is used below for
        // centring and right alignment.
        int extent = img.widthPixels * symbolTable.getHeightFactor();
        byte[] xfm;
        try {
            // A null result or a PrinterException2 both make the method return null instead of
            // throwing.
            xfm = img.bitmap.getTransposedBits();
            if (xfm == null) {
                return result;
            }
        } catch (PrinterException2 ufe) {
            return result;
        }
        ByteBuilder bb = new ByteBuilder();
        bb.addBytes(new byte[]{0x1D, 0x2A, (byte) wb, (byte) hlenB});
        bb.addBytes(xfm);

        // Rows to advance past the image: hlenB × 8, less the character-height dots minus 3. With
        // hlenB 12 and a 24-dot character height this gives 96 − 21 = 75, which is less than one
        // full 255 step.
        int bbox = (hlenB << 3) - (toDotsCeil(model.charHeight) - 3);
        int fullCnt = bbox / 255;
        for (int i = 0; i < fullCnt; i++) {
            bb.addBytes(new byte[]{});
        }
        bb.addBytes(new byte[]{});

        // Positions only in graphics mode. A centred or right alignment state overrides the
        // image's own alignment. Otherwise the image value decides: −2 centres, −3 right-aligns, a
        // positive value is used as given, and anything else keeps the horiz argument. Centring
        // 200 dots on a 576-dot page gives 188.
        if (graphicsMode == 1) {
            if (alignment == 1) {
                horiz = (pageWidth - extent) / 2;
            } else if (alignment == 2) {
                horiz = pageWidth - extent;
            } else {
                int offset = img.alignment;
                if (offset == -2) {
                    horiz = (pageWidth - extent) / 2;
                } else if (offset == -3) {
                    horiz = pageWidth - extent;
                } else if (offset > 0) {
                    horiz = offset;
                }
            }
            if (horiz != 0) {
                // The offset is split into low and high bytes, so 300 gives lo 44 and hi 1.
                int lo = horiz % 256;
                int hi = horiz / 256;
                bb.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                        0x1B, 0x5C, (byte) lo, (byte) hi});
            }
        }

        bb.addBytes(new byte[]{0x1D, 0x2F, 0x00});
        bb.addBytes(new byte[]{0x1D, 0x4C, 0x00, 0x00});
        result = bb.toByteArray();
        return result;
    }

    /**
     * Parses one control sequence starting at {@code start}. out[0] receives
     * the number of input characters consumed.
     */
    private byte[] parseTagSequence(String raw, int start, int[] out)
            throws PrinterException2 {
        ByteBuilder builder = new ByteBuilder();
        int num = 0;
        // consumed starts at 1 because printText adds out[0] to an index two characters before
        // start, then increments. The final count is therefore the characters from start through
        // the end of the sequence, plus one.
        int consumed = 1;
        boolean trailingTag = false;
        boolean hasNumber = false;
        // When start is past the end of the input, nothing matches the fixed tags and control
        // falls to the trailing checks with no number.
        if (start <= raw.length() - 1) {
            if (raw.charAt(start) >= '0' && raw.charAt(start) <= '9') {
                // Optional decimal parameter of up to 10 digits in front of the tag.
                int pos = start;
                while (true) {
                    int digit;
                    try {
                        // The loop stops at the first non-digit, at the end of input or after 10
                        // digits. For "25" followed by a tag, consumed becomes 3 and start moves
                        // to the tag, so the trailing branches below see the tag with num 25.
                        if (pos >= start + 10 || pos >= raw.length()
                                || (digit = raw.charAt(pos)) < '0' || digit > '9') {
                            consumed = pos - start + 1;
                            start = pos;
                            trailingTag = true;
                            hasNumber = true;
                            break;
                        }
                    } catch (Throwable e) {
                        out[0] = 1;
                        return builder.toByteArray();
                    }
                    digit -= '0';
                    num = num * 10 + digit;
                    pos++;
                }
            } else if (raw.startsWith("", start)) {
                consumed = 3;
            } else if (raw.startsWith("", start)) {
                consumed = 3;
                builder.addBytes(new byte[]{});
            } else if (raw.startsWith("", start)) {
                consumed = 4;
                builder.addBytes(EscPosCommands.doubleStrikeOn());
            } else if (raw.startsWith("", start)) {
                consumed = 3;
            } else if (raw.startsWith("", start)) {
                consumed = 4;
            } else if (raw.startsWith("", start)) {
                consumed = 4;
                builder.addBytes(new byte[]{});
            } else if (raw.startsWith("", start)) {
                consumed = 5;
                builder.addBytes(EscPosCommands.setInvertColors());
            } else if (raw.startsWith("", start)) {
                consumed = 4;
            } else if (raw.startsWith("", start)) {
                consumed = 5;
            } else if (raw.startsWith("", start)) {
                consumed = 4;
            } else if (raw.startsWith("", start)) {
                consumed = 5;
            } else if (raw.startsWith("", start)) {
                consumed = 3;
                builder.addBytes(EscPosCommands.alignCenter());
                // alignment is recorded so that later images, barcodes and page lines centre as
                // well.
                alignment = 1;
            } else if (raw.startsWith("", start)) {
                consumed = 3;
                // In line mode, mid-line right alignment writes a zero offset that
                // patchPendingOffset fills in when the line ends. At the start of a line, or in
                // page mode, the plain right-align command is used instead.
                if (charsOnLine != 0 && printMode != 1) {
                    // Placeholder position, patched once the line width is known.
                    builder.addBytes(new byte[]{0x1B, 0x5C, 0x00, 0x00});
                    lastMarkPos = lineColumn;
                    markWidth = 0;
                } else {
                    builder.addBytes(EscPosCommands.alignRight());
                }
                alignment = 2;
            } else if (raw.startsWith("", start)) {
                consumed = 2;
                // The reset sequence also restores the state fields, so that later width and
                // alignment arithmetic matches what the printer was sent.
                builder.addBytes(buildInitCommands());
                alignment = 0;
                widthScale = 1;
                heightScale = 1;
            } else {
                trailingTag = true;
            }
        } else {
            trailingTag = true;
        }
        // These sequences may carry the numeric prefix parsed above. If none of them matches,
        // out[0] keeps its value from the parse and no bytes are produced.
        if (trailingTag) {
            if (raw.startsWith("", start)) {
                // In page mode the cut is skipped, but its characters are still consumed.
                if (printMode != 0) {
                    out[0] = consumed + 1;
                    return builder.toByteArray();
                }
                // A missing number or one above 100 means 100, so "150" followed by the tag cuts
                // with 100.
                if (!hasNumber || num > 100) {
                    num = 100;
                }
                consumed++;
                // Any text on the current line is ended first, so the cut does not fall in the
                // middle of a line.
                if (charsOnLine != 0) {
                    builder.addString("\n");
                    charsOnLine = 0;
                }
                builder.addBytes(EscPosCommands.paperCut(num));
                estimatedTime += symbolTable.measure(3, 1);
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                if (printMode != 0) {
                    out[0] = consumed + 2;
                    return builder.toByteArray();
                }
                if (!hasNumber || num > 100) {
                    num = 100;
                }
                consumed += 2;
                // The leading feed is skipped when a line break already put the paper at the start
                // of a line.
                if (!justNewlined) {
                    builder.addBytes(EscPosCommands.feedDots(0));
                }
                // Selector byte: 65 = full cut, 66 = partial cut.
                int selVal;
                // For example, 50 selects 66 and 0 or 100 selects 65. Only 1 to 99 reach the
                // partial selector.
                if (num != 0 && num != 100) {
                    if (num <= 0 || num >= 100) {
                        throw new PrinterException2(7001,
                                "Cut value specified is incorrect\nValid values 1% to 100%");
                    }
                    selVal = 66;
                } else {
                    selVal = 65;
                }
                builder.addBytes(new byte[]{0x1D, 0x56, (byte) selVal, 0x00});
                estimatedTime += symbolTable.measure(4, 1);
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                // This cut variant has no page-mode check. It clamps the number the same way and
                // always writes a feed before the cut.
                int val = !hasNumber || num > 100 ? 100 : num;
                consumed += 2;
                builder.addBytes(EscPosCommands.feedDots(symbolTable.getWidthFactor() * 0));
                builder.addBytes(EscPosCommands.paperCut(val));
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                consumed++;
                // When the model's print mode is nonzero, this sends setBarcodeDensity instead of
                // an image; the only exception is number 21 in page mode. In page mode, or with
                // model rotation 257 or 258, nothing is emitted and 3 characters are consumed.
                if (model.printMode != 0 && (printMode != 1 || num != 21)) {
                    if (printMode == 1 || model.rotation == 258 || model.rotation == 257) {
                        out[0] = 3;
                        return builder.toByteArray();
                    }
                    if (!justNewlined) {
                        builder.addBytes(EscPosCommands.feedDots(0));
                    }
                    builder.addBytes(EscPosCommands.setBarcodeDensity(num, model.printMode));
                    estimatedTime += symbolTable.measure(7, 1);
                } else {
                    // Numbers from 1 to highestCode are accepted, and so is any number of 900 or
                    // more. With highestCode 20, 25 is skipped while 950 goes on to the handler
                    // lookup.
                    if (num <= 0 || num > symbolTable.highestCode && num < 900) {
                        out[0] = 3;
                        return builder.toByteArray();
                    }
                    // A number with no registered BitmapJob produces no bytes, but the line still
                    // counts as ended below.
                    if (symbolTable.handlers.containsKey(new Integer(num))) {
                        BitmapJob img = (BitmapJob) symbolTable.handlers.get(new Integer(num));
                        builder.addBytes(EscPosCommands.feedDots(0));
                        if (printMode == 1) {
                            // The open text line is closed first, so the image starts on a fresh
                            // page line.
                            flushPageLine();
                            byte[] data = buildBitmap(img,
                                    pendingRuns.size() == 0 ? convertUnits(model.horizontalOffset) : 0);
                            builder.addBytes(data);
                            estimatedTime += symbolTable.measure(6, data.length);
                            // The position pair is returned to zero after the image, so the
                            // following text starts at the left edge.
                            builder.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                                    0x1B, 0x5C, 0x00, 0x00});
                            // Page height grows by the image rows plus one. The width bound is
                            // raised to the extent plus one only when the image is wider than
                            // anything seen so far.
                            totalHeight = totalHeight + img.heightPixels + 1;
                            int extent = img.widthPixels * symbolTable.getHeightFactor();
                            if (maxWidth < extent) {
                                extent++;
                                maxWidth = extent;
                            }
                        } else {
                            if (!justNewlined) {
                                builder.addBytes(EscPosCommands.feedDots(0));
                            }
                            // In line mode the model builds the bitmap bytes itself.
                            byte[] data = model.buildBitmapBytes(img, true);
                            builder.addBytes(data);
                            estimatedTime += symbolTable.measure(6, data.length);
                        }
                        builder.addBytes(EscPosCommands.feedDots(0));
                    }
                }
                // Every outcome of this branch, including a skipped image, resets the line so the
                // next text starts fresh.
                charsOnLine = 0;
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                // Line feeds default to 1. Values above 10000 become 9999.
                if (!hasNumber) {
                    num = 1;
                }
                if (num > 10000) {
                    num = 9999;
                }
                if (printMode == 0) {
                    builder.addBytes(EscPosCommands.feedLines(num));
                } else {
                    // In page mode one fewer feed is written, because flushPageLine adds the final
                    // line's own advance. A count of 3 gives two feeds plus the flush.
                    if (num - 1 > 0) {
                        num--;
                        currentPage.addBytes(EscPosCommands.feedLines(num));
                    }
                    flushPageLine();
                }
                charsOnLine = 0;
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                if (!hasNumber) {
                    num = 1;
                }
                // The count is converted to dots, scaled by the width factor and sent in steps of
                // at most 255. For 600 target dots that is 255, 255 and 90.
                int dots = toDotsCeil(num > 10000 ? 9999 : num);
                int targetDots = symbolTable.getWidthFactor() * dots;
                int fullMax = targetDots / 255;
                for (int m = 0; m < fullMax; m++) {
                    builder.addBytes(EscPosCommands.feedDots(255));
                }
                builder.addBytes(EscPosCommands.feedDots(targetDots - fullMax * 255));
                charsOnLine = 0;
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                builder.addBytes((byte[]) null);
                charsOnLine = 0;
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                // Pass the following characters through unchanged.
                if (!hasNumber) {
                    num = 1;
                } else if (num > 999) {
                    num = 999;
                }
                // The count is clamped to the characters left after the tag. With a 10-character
                // input, start at 7 and a count of 5, only the 2 characters at positions 8 and 9
                // are copied.
                if (raw.length() <= start + num) {
                    num = raw.length() - 1 - start;
                }
                consumed = num + 1 + consumed;
                if (num > 0) {
                    int from = start + 1;
                    // ISO-8859-1 turns each character below 256 into exactly one byte, so the text
                    // reaches the printer unchanged.
                    builder.addBytes(raw.substring(from, num + from).getBytes(java.nio.charset.Charset.forName("8859_1")));
                }
            } else if (raw.startsWith("", start)) {
                // The barcode data is the next num characters after the tag, with a default of 1
                // and a limit of 999. inBarcode tells flushPageLine that it is being called from
                // here.
                inBarcode = true;
                if (!hasNumber) {
                    num = 1;
                } else if (num > 999) {
                    num = 999;
                }
                ByteBuilder barcodeBytes = new ByteBuilder();
                try {
                    // Any failure in this block, including the two unsupported cases, is rethrown
                    // as code 106 with inBarcode cleared first.
                    if (!model.barcodeSupported) {
                        throw new PrinterException2(106, "Barcode is not supported.");
                    }
                    BarcodeSpec spec = new BarcodeSpec(encodingName, mediaWidth, symbolTable);
                    spec.parse(raw.substring(start + 1, start + num + 1));
                    if (spec.symbology == 201) {
                        throw new PrinterException2(106, "PDF417 is not supported.");
                    }
                    // In line mode a feed ends any open line first, unless the paper is already at
                    // the start of a line.
                    if (!justNewlined && printMode == 0) {
                        builder.addBytes(EscPosCommands.feedDots(0));
                    }
                    // In line mode, placement comes from spec.offset: −1 is left, −2 centre, −3
                    // right, and zero or more is a left margin. In page mode, positioning is done
                    // further down with absolute coordinates.
                    if (printMode == 0) {
                        if (spec.offset == -1) {
                            barcodeBytes.addBytes(EscPosCommands.alignLeft());
                        } else if (spec.offset == -2) {
                            barcodeBytes.addBytes(EscPosCommands.alignCenter());
                        } else if (spec.offset == -3) {
                            barcodeBytes.addBytes(EscPosCommands.alignRight());
                        } else if (spec.offset >= 0) {
                            barcodeBytes.addBytes(EscPosCommands.setLeftMargin(spec.offset));
                        }
                    }
                    // Height of the current font, used below to size the gaps before and after the
                    // symbol in page mode.
                    int fontHeight = CitizenPrinter.parseIntList(model.fontHeights)[fontIndex];
                    if (spec.symbology != 204) {
                        if (printMode == 1) {
                            // In page mode, a barcode taller than the text font first feeds the
                            // difference. For example, height 80 with a 24-dot font feeds 56.
                            int gap = spec.height - fontHeight;
                            if (gap > 0) {
                                barcodeBytes.addBytes(new byte[]{0x1B, 0x4A, (byte) gap});
                            }
                        }
                        if (printMode == 1 && spec.orientation % 48 == 1) {
                            barcodeBytes.addBytes(new byte[]{});
                        }
                    }
                    BarcodeEncoder encoder = new BarcodeEncoder(connection, extendedMode);
                    // Symbology 204 goes through buildPdf417Command. readSize runs first, so
                    // getColumns can size the feed that follows the symbol.
                    if (spec.symbology == 204) {
                        encoder.readSize(spec.data.getBytes(charsetName),
                                spec.data.getBytes(charsetName).length, spec.width);
                        if (printMode == 1) {
                            barcodeBytes.addInt(29);
                            barcodeBytes.addChar('\\');
                            barcodeBytes.addInt((char) -(fontHeight - 3 - 8) % 256);
                            barcodeBytes.addInt((char) -(fontHeight - 3 - 8) / 256);
                        }
                        barcodeBytes.addBytes(BarcodeEncoder.buildPdf417Command(spec.data.getBytes(charsetName),
                                spec.data.getBytes(charsetName).length, spec.width,
                                model.qrErrorCorrection));
                        if (printMode == 1) {
                            // Feed past the symbol in steps of at most 255 dots.
                            int feed = encoder.getColumns() + (fontHeight - 3) + 2;
                            // A feed of 300 dots is sent as 255 followed by 45.
                            do {
                                int step;
                                if (255 < feed) {
                                    step = 255;
                                } else {
                                    step = feed;
                                }
                                barcodeBytes.addInt(27);
                                barcodeBytes.addChar('J');
                                barcodeBytes.addInt(step);
                                feed -= step;
                            } while (feed != 0);
                        }
                    } else {
                        // All other symbologies are encoded by buildBarcodeCommand with the
                        // current font index.
                        byte[] data = encoder.buildBarcodeCommand(spec.data, spec.symbology, spec.height,
                                spec.width, spec.orientation, fontIndex);
                        if (graphicsMode == 1) {
                            // In graphics mode, only a positive explicit offset moves the barcode.
                            // The centre and right codes get no absolute position here.
                            int eff = 0;
                            if (spec.offset != -2 && spec.offset != -3 && spec.offset > 0) {
                                eff = convertUnits(spec.offset);
                            }
                            if (eff != 0) {
                                int lo = eff % 256;
                                int hi = eff / 256;
                                barcodeBytes.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                                        0x1B, 0x5C, (byte) lo, (byte) hi});
                            }
                        }
                        barcodeBytes.addBytes(data);
                        // In page mode, the paper feeds one font height after the barcode, the
                        // barcode height plus one is added to totalHeight, and the width bound
                        // takes getRows plus one. The page line is then closed.
                        if (printMode == 1) {
                            barcodeBytes.addBytes(new byte[]{0x1B, 0x4A, (byte) fontHeight});
                            totalHeight = totalHeight + spec.height + 1;
                            if (maxWidth < encoder.getRows()) {
                                maxWidth = encoder.getRows() + 1;
                            }
                            flushPageLine();
                        }
                        if (printMode == 1 && spec.orientation % 48 == 2) {
                            barcodeBytes.addBytes(new byte[]{});
                        }
                        // The current text alignment is sent again, because the barcode placement
                        // above may have changed the printer's alignment.
                        if (alignment == 0) {
                            barcodeBytes.addBytes(EscPosCommands.alignLeft());
                        } else if (alignment == 1) {
                            barcodeBytes.addBytes(EscPosCommands.alignCenter());
                        } else if (alignment == 2) {
                            barcodeBytes.addBytes(EscPosCommands.alignRight());
                        }
                    }
                    // The left margin goes back to zero, so a margin set from spec.offset does not
                    // carry into later text.
                    barcodeBytes.addBytes(EscPosCommands.setLeftMargin(0));
                    barcodeBytes.addBytes(EscPosCommands.enableAutoStatus());
                } catch (Exception ex) {
                    inBarcode = false;
                    throw new PrinterException2(106, ex.getMessage());
                }
                builder.addBytes(barcodeBytes.toByteArray());
                estimatedTime += symbolTable.measure(5, 1);
                // consumed grows by the data length plus one, so printText resumes after the
                // barcode data.
                consumed = num + 1 + consumed;
                inBarcode = false;
                justNewlined = true;
            } else if (raw.startsWith("", start)) {
                // Without a number, the font sequence consumes one character and changes nothing.
                if (!hasNumber) {
                    out[0] = 1;
                    return builder.toByteArray();
                }
                int font;
                // 0 and 1 both select font 0, 2 selects font 1 and 3 selects font 2. Any other
                // number throws code 106.
                if (num == 0) {
                    font = 0;
                } else if (num == 1) {
                    font = 0;
                } else if (num == 2) {
                    font = 1;
                } else {
                    if (num != 3) {
                        throw new PrinterException2(106, "The input value is wrong.");
                    }
                    font = 2;
                }
                fontIndex = font;
                builder.addBytes(EscPosCommands.selectFont(font));
                // The model is told as well, keeping its state in step with the font index used
                // for the width and height lookups.
                model.selectFont(font);
                consumed += 2;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                // Underline defaults to 1 when no number is given.
                int value = !hasNumber ? 1 : num;
                builder.addBytes(EscPosCommands.setUnderline(value));
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                // No number, or the number 2, selects model two. Every other number selects model
                // one.
                if (!hasNumber) {
                    builder.addBytes(EscPosCommands.setQrModelTwo());
                } else {
                    switch (num) {
                        case 2:
                            builder.addBytes(EscPosCommands.setQrModelTwo());
                            break;
                        default:
                            builder.addBytes(EscPosCommands.setQrModelOne());
                            break;
                    }
                }
            } else if (raw.startsWith("", start)) {
                consumed += 2;
            } else if (raw.startsWith("", start)) {
                consumed++;
                int widthFlag;
                int heightFlag;
                // 1 means normal size, 2 double width, 3 double height and 4 both. Any other
                // number consumes one character and emits nothing.
                switch (num) {
                    case 1:
                        widthScale = 1;
                        heightScale = 1;
                        heightFlag = 1;
                        widthFlag = 1;
                        break;
                    case 2:
                        widthScale = 2;
                        heightScale = 1;
                        widthFlag = 2;
                        heightFlag = 1;
                        break;
                    case 3:
                        heightFlag = 2;
                        heightScale = 2;
                        widthScale = 1;
                        widthFlag = 1;
                        break;
                    case 4:
                        widthFlag = 2;
                        heightFlag = 2;
                        widthScale = 2;
                        heightScale = 2;
                        break;
                    default:
                        out[0] = 1;
                        return builder.toByteArray();
                }
                byte[] sizeCommand = {};
                if (widthFlag == 2) {
                    sizeCommand[2] |= 0x10;
                }
                if (heightFlag == 2) {
                    sizeCommand[2] |= 1;
                }
                builder.addBytes(new String(sizeCommand).getBytes());
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                if (!hasNumber) {
                    num = 1;
                }
                // The width scale is sent together with the last height value kept in rightMargin,
                // so the height is not lost.
                builder.addBytes(EscPosCommands.characterScale(num, rightMargin));
                leftMargin = num;
                widthScale = num;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
                if (!hasNumber) {
                    num = 1;
                }
                // The height scale is sent together with the last width value kept in leftMargin.
                builder.addBytes(EscPosCommands.characterScale(leftMargin, num));
                rightMargin = num;
                heightScale = num;
            } else if (raw.startsWith("", start)) {
                consumed += 2;
            }
        }
        // A trailing sequence that matched nothing leaves consumed at 1, or at the digit count
        // plus one.
        out[0] = consumed;
        return builder.toByteArray();
    }

    /**
     * Converts vertical measures (heights, y offsets, feeds) to dots through scaleHeight.
     */
    private int toDotsCeil(int value) {
        return symbolTable.scaleHeight(mediaWidth, 1, value);
    }

    /**
     * Builds a bitmap as a series of 24-row strips, one define-and-print group per strip. It
     * returns null when getStrips throws or returns null.
     */
    private byte[] buildMultiStripBitmap(BitmapJob img, int horiz) {
        byte[] result = null;
        int w = img.widthPixels * symbolTable.getHeightFactor();
        List ext;
        try {
            ext = img.bitmap.getStrips();
        } catch (PrinterException2 ufe) {
            return result;
        }
        // Outside graphics mode the horiz argument is ignored and set to 0, so no position
        // commands are written.
        if (graphicsMode == 1) {
            if (alignment == 1) {
                horiz = (pageWidth - w) / 2;
            } else if (alignment == 2) {
                horiz = pageWidth - w;
            } else {
                int offset = img.alignment;
                if (offset == -2) {
                    horiz = (pageWidth - w) / 2;
                } else if (offset == -3) {
                    horiz = pageWidth - w;
                } else if (offset > 0) {
                    horiz = offset;
                }
            }
        } else {
            horiz = 0;
        }
        if (ext != null) {
            ByteBuilder bb = new ByteBuilder();
            // Extra feed after the first strip: 24 minus the character-height dots minus 3. With a
            // 24-dot character height this is 3.
            int bpm = 24 - (toDotsCeil(model.charHeight) - 3);
            // One 24-row strip per list entry.
            for (int i = 0; i < ext.size(); i++) {
                byte[] ib = (byte[]) ext.get(i);
                // The width byte is the strip length divided by 24, so a 2400-byte strip declares
                // 100.
                bb.addBytes(new byte[]{0x1D, 0x2A, (byte) (ib.length / 24), 0x03});
                bb.addBytes(ib);
                if (i == 0) {
                    bb.addBytes(new byte[]{0x1B, 0x4A, (byte) bpm});
                } else {
                    bb.addBytes(new byte[]{});
                }
                // The position is sent again before each strip, so every strip lines up under the
                // first.
                if (horiz != 0) {
                    int lo = horiz % 256;
                    int hi = horiz / 256;
                    bb.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                            0x1B, 0x5C, (byte) lo, (byte) hi});
                }
                bb.addBytes(new byte[]{0x1D, 0x2F, 0x00});
            }
            bb.addBytes(new byte[]{0x1D, 0x4C, 0x00, 0x00});
            return bb.toByteArray();
        }
        return result;
    }

    /**
     * Zeroes the stored scale values before sending characterScale(0, 0), so the fields match the
     * printer afterwards.
     */
    private byte[] buildInitCommands() throws PrinterException2 {
        ByteBuilder bb = new ByteBuilder();
        leftMargin = 0;
        rightMargin = 0;
        bb.addBytes(EscPosCommands.characterScale(leftMargin, rightMargin));
        bb.addBytes(EscPosCommands.alignLeft());
        bb.addBytes(EscPosCommands.doubleStrikeOn());
        bb.addBytes(EscPosCommands.setUnderline0());
        bb.addBytes(EscPosCommands.setQrModelOne());
        bb.addBytes(EscPosCommands.setInvertColors());
        return bb.toByteArray();
    }

    /**
     * Returns null when the width is zero or less, or when the alignment is left. Otherwise it
     * returns a position command: centring a 376-dot line on a 576-dot page gives 100.
     */
    private byte[] buildAbsolutePosition(int graphicsWidth) {
        byte[] data = null;
        if (graphicsWidth > 0) {
            if (alignment == 1) {
                int pos = (pageWidth - graphicsWidth) / 2;
                int pl = pos % 256;
                int ph = pos / 256;
                data = new byte[]{0x1B, 0x24, 0x00, 0x00,
                        0x1B, 0x5C, (byte) pl, (byte) ph};
            } else if (alignment == 2) {
                int pos = pageWidth - graphicsWidth;
                int pl = pos % 256;
                int ph = pos / 256;
                data = new byte[]{0x1B, 0x24, 0x00, 0x00,
                        0x1B, 0x5C, (byte) pl, (byte) ph};
            }
        }
        return data;
    }

    /**
     * Sends the image's encoded frame, pads the height for small images, positions it like
     * buildBitmap and then prints it. It returns null when the image has no encoder or frame.
     */
    private byte[] buildRasterImage(BitmapJob img, int horiz) {
        byte[] frame = null;
        int ih = img.heightPixels;
        int w = img.widthPixels * symbolTable.getHeightFactor();
        byte[] result = null;
        try {
            if (img.encoder != null) {
                frame = img.encoder.encodeFrame(0, false);
                // A frame over 393216 bytes throws, the catch below turns that into a null return,
                // and the image is dropped.
                if (frame.length > 393216) {
                    throw new PrinterException2(206, (byte) 0);
                }
            }
            if (frame == null) {
                return null;
            }
        } catch (PrinterException2 ufe) {
            return result;
        }
        ByteBuilder bb = new ByteBuilder();
        bb.addBytes(new byte[]{0x1D, 0x28, 0x4C, 0x05, 0x00,
                0x30, 0x51, 0x43, 0x4C, 0x52});
        bb.addBytes(frame);

        // Images shorter than 21 rows are treated as 21 rows for the padding feed.
        if (ih < 21) {
            ih = 21;
        }

        // Padding rows: the padded height less the character-height dots minus 3. These are
        // counted in whole 255 steps plus a remainder.
        int bbh = toDotsCeil(model.charHeight);
        int padCount = ih - (bbh - 3);
        int fullCnt = padCount / 255;
        for (int m = 0; m < fullCnt; m++) {
            bb.addBytes(new byte[]{});
        }
        bb.addBytes(new byte[]{});

        if (graphicsMode == 1) {
            if (alignment == 1) {
                horiz = (pageWidth - w) / 2;
            } else if (alignment == 2) {
                horiz = pageWidth - w;
            } else {
                int offset = img.alignment;
                if (offset == -2) {
                    horiz = (pageWidth - w) / 2;
                } else if (offset == -3) {
                    horiz = pageWidth - w;
                } else if (offset > 0) {
                    horiz = offset;
                }
            }
            if (horiz != 0) {
                int lo = horiz % 256;
                int hi = horiz / 256;
                bb.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                        0x1B, 0x5C, (byte) lo, (byte) hi});
            }
        }

        bb.addBytes(new byte[]{
                0x1D, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x55, 0x30, 0x30, 0x01, 0x01});

        // Compensate for the padding added to small images.
        int bmph = bbh - 3 - (ih - img.heightPixels);
        // With a 24-dot character height and a 10-row image, ih becomes 21 and bmph = 21 − 11 =
        // 10, a plain feed of 10.
        if (bmph > 0) {
            bb.addBytes(new byte[]{0x1B, 0x4A, (byte) bmph});
        } else if (bmph < 0) {
            // A negative value is sent as a 16-bit two's-complement pair. For −7 that is 249 with
            // high byte 0xFF.
            bmph += 256;
            bb.addBytes(new byte[]{0x1D, 0x5C, (byte) bmph, (byte) 0xFF});
        }

        bb.addBytes(new byte[]{0x1D, 0x4C, 0x00, 0x00});
        result = bb.toByteArray();
        return result;
    }

    private byte[] buildEmptyPage() {
        ByteBuilder b = new ByteBuilder();
        b.addBytes((byte[]) null);
        return b.toByteArray();
    }

    /**
     * Builds the common text preamble: counts from the settings, line spacing, font, character
     * table, character set, Kanji mode and QR model.
     */
    private byte[] buildHeader() {
        ByteBuilder bb = new ByteBuilder();
        bb.addBytes(new byte[]{0x1D, 0x50, (byte) symbolTable.getPrintCount(),
                (byte) symbolTable.getLineCount()});
        // Line spacing is converted to dots and sent in a single byte.
        int spacing = toDotsCeil(model.lineSpacing);
        bb.addBytes(new byte[]{0x1B, 0x33, (byte) spacing});
        try {
            bb.addBytes(EscPosCommands.selectFont(model.fontType));
        } catch (PrinterException2 ex) {
            // an unsupported font is skipped
        }
        try {
            bb.addBytes(EscPosCommands.selectCharacterTable(model.characterTable));
        } catch (PrinterException2 ex) {
            // an unsupported character table is skipped
        }
        if ((model.rotation & 0x103) == 259 && model.registeredCharacters.size() == 0) {
            bb.addBytes(new byte[]{});
        } else {
            bb.addBytes(EscPosCommands.selectDefaultCharacterSet());
        }
        bb.addBytes((byte[]) null);
        // Kanji mode is on only for code page 932. For any other code page it is turned off, and
        // 936, 950 and 949 then take the second of the two branches.
        if (model.codePage == 932) {
            bb.addBytes(EscPosCommands.setKanjiMode(1));
        } else {
            bb.addBytes(EscPosCommands.setKanjiMode(0));
            if (model.codePage != 936 && model.codePage != 950 && model.codePage != 949) {
                bb.addBytes(new byte[]{});
            } else {
                bb.addBytes(new byte[]{});
            }
        }
        // QR model two is selected only when the model asks for it. Otherwise the model one choice
        // from buildInitCommands stands.
        if (model.qrModel == 2) {
            bb.addBytes(EscPosCommands.setQrModelTwo());
        }
        return bb.toByteArray();
    }

    /**
     * Closes the pending page-mode line: feeds by the tallest queued run,
     * positions the line for the current alignment and starts a new buffer.
     */
    @SuppressWarnings("unchecked")
    private void flushPageLine() {
        int horiz = cursorX;
        // The flush runs only when the line has text, or when it is called inside a barcode at the
        // start of a line. Otherwise it does nothing.
        if (pendingRuns.size() > 0 || justNewlined && inBarcode) {
            if (maxWidth < cursorX) {
                maxWidth = cursorX;
            }
            // First pass: find the largest height scale used anywhere on the line.
            int maxScale = 1;
            for (Integer fontKey : (Set<Integer>) pendingRuns.keySet()) {
                HashMap byCodePage = (HashMap) pendingRuns.get(fontKey);
                for (Integer codePageKey : (Set<Integer>) byCodePage.keySet()) {
                    HashMap byByteCount = (HashMap) byCodePage.get(codePageKey);
                    Iterator iterator = byByteCount.keySet().iterator();
                    while (iterator.hasNext()) {
                        for (Integer scale : (Set<Integer>) ((HashMap) byByteCount.get((Integer) iterator.next()))
                                .keySet()) {
                            if (maxScale < scale.intValue()) {
                                maxScale = scale;
                            }
                        }
                    }
                }
            }
            // The feed grows by 3 dots for each height step above 1. A 30-dot base with scale 2
            // gives 33.
            int advance = lineFeedHeight + (maxScale * 3 - 3);
            // Inside a barcode, only the extra scale dots are fed, because the barcode code
            // handles its own advance.
            int remDots = justNewlined && inBarcode ? advance - lineFeedHeight : advance;
            currentPage.addBytes(new byte[]{0x1B, 0x4A, (byte) remDots});
            pageBuffers.set(pageBuffers.size() - 1, currentPage);
            cursorX = 0;
            // Second pass: the tallest font height × height scale on the line becomes the height
            // added to totalHeight. A 24-dot font at scale 2 adds 48.
            int[] heights = CitizenPrinter.parseIntList(model.fontHeights);
            int maxFH = 24;
            int maxLineScale = 1;
            int maxHeight = 1;
            for (Integer fontKey : (Set<Integer>) pendingRuns.keySet()) {
                HashMap byCodePage = (HashMap) pendingRuns.get(fontKey);
                for (Integer codePageKey : (Set<Integer>) byCodePage.keySet()) {
                    HashMap byByteCount = (HashMap) byCodePage.get(codePageKey);
                    Iterator iterator = byByteCount.keySet().iterator();
                    while (iterator.hasNext()) {
                        for (Integer scale : (Set<Integer>) ((HashMap) byByteCount.get((Integer) iterator.next()))
                                .keySet()) {
                            int fh = heights[fontKey.intValue()];
                            if (maxHeight < scale.intValue() * fh) {
                                maxLineScale = scale;
                                maxHeight = fh * scale.intValue();
                                maxFH = fh;
                            }
                        }
                    }
                }
            }
            // The first chunk of the line buffer, the zero feed written when the buffer was
            // started, is replaced now that the line is complete.
            currentPage.chunks.set(0, new byte[]{});
            // For centre or right alignment, the line is positioned by its finished width, which
            // is the value cursorX had before being reset.
            if (graphicsMode == 1) {
                byte[] abp = buildAbsolutePosition(horiz);
                if (abp != null) {
                    currentPage.chunks.set(pageBufferIndex, abp);
                }
            }
            // A fresh map and buffer start the next line. The new buffer begins with a zero feed
            // and, in graphics mode, a zero position pair.
            pendingRuns = new HashMap<>();
            totalHeight += maxHeight;
            currentPage = new ByteBuilder();
            pageBuffers.add(currentPage);
            currentPage.addBytes(new byte[]{0x1B, 0x4A, 0x00});
            if (graphicsMode == 1) {
                currentPage.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00, 0x1B, 0x5C, 0x00, 0x00});
            }
        }
    }

    /**
     * Fills in the most recent right-alignment placeholder with the offset
     * that puts the text after it against the right edge.
     */
    private void patchPendingOffset() {
        if (lastMarkPos != 0) {
            // Offset = line width in dots minus the mark column minus the text width after the
            // mark. A 576-dot line with the mark at 200 and 120 dots of text gives 256, which is
            // sent as lo 0 and hi 1.
            int adj = convertUnits(model.lineWidth) - lastMarkPos - markWidth;
            // When the text already fills the line, the placeholder stays zero and the mark is
            // kept.
            if (adj > 0) {
                // The search runs backwards, so only the newest matching four-byte placeholder in
                // output is rewritten.
                for (int idx = output.chunks.size() - 1; idx >= 0; idx--) {
                    byte[] b = (byte[]) output.chunks.elementAt(idx);
                    if (b.length == 4 && b[0] == 0x1b && b[1] == 0x5c
                            && b[2] == 0x00 && b[3] == 0x00) {
                        int lo = adj % 256;
                        int hi = adj / 256;
                        output.chunks.set(idx, new byte[]{0x1b, 0x5c, (byte) lo, (byte) hi});
                        break;
                    }
                }
                markWidth = 0;
                lastMarkPos = 0;
            }
        }
    }

    /**
     * Must be called before printing, because every conversion goes through the PrinterSettings
     * and media width stored here.
     */
    public final void configure(int mediaWidth, int lineSpacing, String encodingName,
                                PrinterSettings st, String charsetName) {
        this.mediaWidth = mediaWidth;
        this.lineSpacing = lineSpacing;
        this.encodingName = encodingName;
        this.symbolTable = st;
        this.charsetName = charsetName;
    }

    public final void setModel(CitizenPrinter m) {
        this.model = m;
    }

    /**
     * Reports whether the last processed character or sequence left the paper at the start of a
     * line.
     */
    public final boolean isAtLineStart() {
        return justNewlined;
    }

    /**
     * Prints one BitmapJob inside a print area. It picks the page width, direction and area from
     * the model, feeds by the density, then adds either the raster or the strip form. The modes
     * are reset in finally, and any failure is rethrown as code 106.
     */
    public final byte[] printBitmap(BitmapJob img) throws PrinterException2 {
        graphicsMode = 1;
        // copyCount 1 or 3 takes the page width from printWindow[2] as a horizontal measure. Any
        // other value takes it from printWindow[3] as a vertical measure.
        if (model.copyCount != 1 && model.copyCount != 3) {
            pageWidth = toDotsCeil(model.printWindow[3]);
        } else {
            pageWidth = convertUnits(model.printWindow[2]);
        }
        try {
            if (model.copyCount == 1) {
                output.addBytes(new byte[]{0x1b, 0x54, 0x00});
            } else if (model.copyCount == 2) {
                output.addBytes(new byte[]{});
            } else if (model.copyCount == 3) {
                output.addBytes(new byte[]{});
            } else if (model.copyCount == 4) {
                output.addBytes(new byte[]{});
            }

            // x and width are converted as horizontal measures, y and height as vertical. Each is
            // sent as low and high bytes, so a width of 576 becomes 64 and 2.
            int dotWx = convertUnits(model.printWindow[0]);
            int dotWy = toDotsCeil(model.printWindow[1]);
            int dotW2 = convertUnits(model.printWindow[2]);
            int dotH = toDotsCeil(model.printWindow[3]);
            int ulx = dotWx % 256;
            int uhx = dotWx / 256;
            int uly = dotWy % 256;
            int uhy = dotWy / 256;
            int drx = dotW2 % 256;
            int dwy = dotW2 / 256;
            int dh2 = dotH % 256;
            int dh3 = dotH / 256;
            output.addBytes(new byte[]{0x1B, 0x57, (byte) ulx, (byte) uhx,
                    (byte) uly, (byte) uhy, (byte) drx, (byte) dwy, (byte) dh2, (byte) dh3});

            // A positive density adds one chunk per full 255 dots plus one more. For 600 dots that
            // is three chunks.
            if (model.density > 0) {
                int donv = toDotsCeil(model.density);
                int fullCnt = donv / 255;
                for (int m = 0; m < fullCnt; m++) {
                    output.addBytes(new byte[]{});
                }
                output.addBytes(new byte[]{});
            }

            int eff = convertUnits(model.horizontalOffset);
            byte[] data;
            // Compressed images go through the encoder-based raster path, the rest through 24-row
            // strips. A null result from either adds nothing.
            if (!img.compressed) {
                data = buildMultiStripBitmap(img, eff);
            } else {
                data = buildRasterImage(img, eff);
            }
            if (data != null) {
                output.addBytes(data);
            }
            output.addBytes(new byte[]{0x1B, 0x4A, 0x00});
        } catch (Exception ex) {
            throw new PrinterException2(106, ex.getMessage());
        } finally {
            printMode = 0;
            graphicsMode = 0;
        }
        return output.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public final byte[] printPage(String pageString) throws PrinterException2 {
        // Lays out one text string in page mode. The text goes first into per-line buffers, then
        // the header with direction, spacing and print area is assembled, and finally header,
        // lines and a closing feed are appended to output in that order.
        printMode = 1;
        graphicsMode = 1;
        heightScale = 1;
        widthScale = 1;
        codePage = model.codePage;
        fontIndex = model.fontType;
        // pageBufferIndex counts the chunks added before the start position: the zero feed, plus
        // the density chunks if there are any. With no density it ends at 1, the index of the
        // position chunk.
        pageBufferIndex = 0;
        if (model.copyCount != 1 && model.copyCount != 3) {
            pageWidth = toDotsCeil(model.printWindow[3]);
        } else {
            pageWidth = convertUnits(model.printWindow[2]);
        }
        headerOutput = new ByteBuilder();
        currentPage = new ByteBuilder();
        currentPage.addBytes(new byte[]{0x1B, 0x4A, 0x00});
        pageBufferIndex++;
        if (model.density > 0) {
            int donv = toDotsCeil(model.density);
            int fullCnt = donv / 255;
            for (int m = 0; m < fullCnt; m++) {
                currentPage.addBytes(new byte[]{});
                pageBufferIndex++;
            }
            currentPage.addBytes(new byte[]{});
            pageBufferIndex++;
        }
        int eff = convertUnits(model.horizontalOffset);
        int ori = eff % 256;
        int ori2 = eff / 256;
        // The first line starts at the model's horizontal offset.
        currentPage.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00,
                0x1B, 0x5C, (byte) ori, (byte) ori2});
        pageBuffers = new ArrayList<>();
        pageBuffers.add(currentPage);
        try {
            pendingRuns = new HashMap<>();
            lineFeedHeight = toDotsCeil(model.lineSpacing);
            // The text starts at the beginning of a line. In page mode printText sends its init
            // and header bytes to headerOutput and its text to the line buffers.
            printText(pageString, true);
            int lineInt = toDotsCeil(model.lineSpacing);
            int[] heights = CitizenPrinter.parseIntList(model.fontHeights);
            CitizenPrinter.parseIntList(model.modelName);
            int charHmax = 1;
            int mfw = 1;
            int mBest = 24;
            for (Integer fontKey : (Set<Integer>) pendingRuns.keySet()) {
                HashMap byCodePage = (HashMap) pendingRuns.get(fontKey);
                for (Integer codePageKey : (Set<Integer>) byCodePage.keySet()) {
                    HashMap byByteCount = (HashMap) byCodePage.get(codePageKey);
                    Iterator iterator = byByteCount.keySet().iterator();
                    while (iterator.hasNext()) {
                        for (Integer scale : (Set<Integer>) ((HashMap) byByteCount.get((Integer) iterator.next()))
                                .keySet()) {
                            int mf = heights[fontKey.intValue()];
                            if (charHmax < scale.intValue() * mf) {
                                charHmax = scale.intValue() * mf;
                                mfw = scale;
                                mBest = mf;
                            }
                        }
                    }
                }
            }
            // The last line is never flushed, so its first chunk is replaced here and it is
            // positioned by its own width, cursorX.
            currentPage.chunks.set(0, new byte[]{});
            byte[] abp = buildAbsolutePosition(cursorX);
            if (abp != null) {
                currentPage.chunks.set(pageBufferIndex, abp);
            }
            // The header is built only after the text, so it follows the init and header bytes
            // that printText already put in headerOutput.
            if (model.copyCount == 1) {
                headerOutput.addBytes(new byte[]{0x1b, 0x54, 0x00});
            } else if (model.copyCount == 2) {
                headerOutput.addBytes(new byte[]{});
            } else if (model.copyCount == 3) {
                headerOutput.addBytes(new byte[]{});
            } else if (model.copyCount == 4) {
                headerOutput.addBytes(new byte[]{});
            }
            headerOutput.addBytes(new byte[]{0x1B, 0x33, (byte) lineInt});
            int dotWx = convertUnits(model.printWindow[0]);
            int dotWy = toDotsCeil(model.printWindow[1]);
            int dotW2 = convertUnits(model.printWindow[2]);
            int dotH = toDotsCeil(model.printWindow[3]);
            int ulx = dotWx % 256;
            int uhx = dotWx / 256;
            int uly = dotWy % 256;
            int uhy = dotWy / 256;
            int drx = dotW2 % 256;
            int dwy = dotW2 / 256;
            int dh2 = dotH % 256;
            int dh3 = dotH / 256;
            headerOutput.addBytes(new byte[]{0x1B, 0x57, (byte) ulx, (byte) uhx,
                    (byte) uly, (byte) uhy, (byte) drx, (byte) dwy, (byte) dh2, (byte) dh3});
            // Header first, then every line buffer in order, then a final zero feed.
            output.addBytes(headerOutput.toByteArray());
            for (int i = 0; i < pageBuffers.size(); i++) {
                currentPage = (ByteBuilder) pageBuffers.get(i);
                if (currentPage != null) {
                    output.addBytes(currentPage.toByteArray());
                }
            }
            output.addBytes(new byte[]{0x1B, 0x4A, 0x00});
        } catch (Exception ex) {
            throw new PrinterException2(106, ex.getMessage());
        } finally {
            printMode = 0;
            graphicsMode = 0;
        }
        return output.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public final byte[] printText(String raw, boolean justNewline)
            throws PrinterException2 {
        alignment = 0;
        justNewlined = justNewline;
        int feedCount = 0;
        int lineWidth = convertUnits(model.lineWidth);
        StringBuffer buffer = new StringBuffer(raw);
        // resetRequired is a one-time flag. It is cleared here, and in line mode the call first
        // adds a feed.
        if (model.resetRequired) {
            model.resetRequired = false;
            if (printMode == 0) {
                output.addBytes(EscPosCommands.feedDots(0));
            }
        }
        // Only line mode takes the font from the model. Page mode keeps the font index chosen by
        // its caller.
        if (printMode == 0) {
            fontIndex = model.fontType;
        }
        if (printMode == 0) {
            output.addBytes(EscPosCommands.setPrintMode(lineSpacing));
        }
        if (printMode == 0) {
            output.addBytes(buildInitCommands());
        } else {
            headerOutput.addBytes(buildInitCommands());
        }
        if (printMode == 0) {
            output.addBytes(buildEmptyPage());
        } else {
            headerOutput.addBytes(buildEmptyPage());
        }
        if (printMode == 0) {
            output.addBytes(buildHeader());
        } else {
            headerOutput.addBytes(buildHeader());
        }
        // eLength is refreshed whenever an insertion grows the buffer, so the loop reaches the
        // inserted text.
        int eLength = buffer.length();
        widthScale = 1;
        heightScale = 1;
        for (int i = 0; i < eLength; i++) {
            char c = buffer.charAt(i);
            if (c == '\n') {
                // In page mode, a second newline in a row is written out literally, so blank lines
                // still advance.
                if (printMode == 1 && i > 0 && buffer.charAt(i - 1) == c) {
                    currentPage.addChar(c);
                }
                if (printMode == 0) {
                    // The line width is known at this point, so any right-alignment placeholder on
                    // the line is filled in before the break.
                    patchPendingOffset();
                    output.addString("\n");
                } else {
                    flushPageLine();
                }
                charsOnLine = 0;
                lineColumn = 0;
                // A carriage return right after the newline is consumed with it.
                i = i < eLength - 1 && buffer.charAt(i + 1) == '\r' ? i + 1 : i;
                justNewlined = true;
                estimatedTime += symbolTable.measure(2, 1);
            } else if (c == '\r') {
                // A carriage return that is not followed by a newline ends a non-empty line and
                // re-sends the init commands. One followed by a newline only marks the line start,
                // and the newline does the break.
                if (charsOnLine != 0
                        && (i >= eLength - 1
                        || buffer.charAt(i + 1) != '\n')) {
                    if (printMode == 0) {
                        output.addString("\n");
                    } else {
                        currentPage.addString("\n");
                    }
                    if (printMode == 0) {
                        output.addBytes(buildInitCommands());
                    } else {
                        currentPage.addBytes(buildInitCommands());
                    }
                    charsOnLine = 0;
                    lineColumn = 0;
                }
                justNewlined = true;
            } else if (c == '\t') {
                int ffw = CitizenPrinter.parseIntList(model.fontWidths)[fontIndex];
                if (printMode == 0) {
                    // Advances to the next stop at a multiple of 8 character widths. With 12-dot
                    // characters and column 30, that is (12 × 1) << 3 = 96.
                    lineColumn = ffw * (lineColumn / (ffw << 3) + 1) << 3;
                    output.addString("\t");
                } else {
                    cursorX = ffw * (cursorX / (ffw << 3) + 1) << 3;
                    currentPage.addString("\t");
                }
                // Each tab counts as 8 toward the printing-time estimate.
                feedCount += 8;
            } else if (buffer.toString().startsWith("", i)) {
                // The four-character tag is followed by the settings' stored text, and the index
                // skips the tag. The inserted text is scanned next as ordinary input, so any
                // sequences it contains are processed too.
                buffer.insert(i + 4, symbolTable.textBuffer.toString());
                eLength = buffer.length();
                i += 3;
            } else if (buffer.toString().startsWith("", i)) {
                buffer.insert(i + 4, symbolTable.lineBuffer.toString());
                eLength = buffer.length();
                i += 3;
            } else if (buffer.toString().startsWith("", i)) {
                int[] out = new int[1];
                if (printMode == 0) {
                    output.addBytes(parseTagSequence(buffer.toString(), i + 2, out));
                } else {
                    currentPage.addBytes(parseTagSequence(buffer.toString(), i + 2, out));
                }
                i += out[0];
            } else {
                int ffw = CitizenPrinter.parseIntList(model.fontWidths)[fontIndex];
                try {
                    Character character = new Character(c);
                    // Encoding with the charset and decoding as ISO-8859-1 leaves one char per
                    // encoded byte. Two or more bytes mark a double-byte character, which takes
                    // twice the font width.
                    char[] arr = new String(character.toString().getBytes(charsetName), "8859_1").toCharArray();
                    if (arr.length < 2) {
                        charByteCount = 1;
                    } else {
                        charByteCount = 2;
                        ffw <<= 1;
                    }
                    if (printMode == 1) {
                        // Wraps before a character that would pass the page edge. With a 576-dot
                        // page, cursorX 560 and a 24-dot scaled character, the line is flushed and
                        // cursorX becomes 24.
                        if (cursorX + widthScale * ffw > pageWidth) {
                            flushPageLine();
                            cursorX = ffw * widthScale;
                        } else {
                            cursorX = ffw * widthScale + cursorX;
                        }
                        // Counts this character under font, code page, byte count, height scale
                        // and width scale. Each missing level starts at a count of 1, and an
                        // existing count goes up by one.
                        int byteCount = charByteCount;
                        try {
                            // Count this character in pendingRuns, creating missing levels.
                            new HashMap<>();
                            HashMap byteCountMap = new HashMap<>();
                            HashMap heightMap = new HashMap<>();
                            HashMap widthMap = new HashMap<>();
                            HashMap codePageMap = (HashMap) pendingRuns.get(fontIndex);
                            if (codePageMap == null) {
                                widthMap.put(widthScale, 1);
                                heightMap.put(heightScale, widthMap);
                                byteCountMap.put(byteCount, heightMap);
                                HashMap newCodePageMap = new HashMap<>();
                                newCodePageMap.put(codePage, byteCountMap);
                                pendingRuns.put(fontIndex, newCodePageMap);
                            } else {
                                HashMap byteCounts = (HashMap) codePageMap.get(codePage);
                                if (byteCounts == null) {
                                    widthMap.put(widthScale, 1);
                                    heightMap.put(heightScale, widthMap);
                                    HashMap newByteCounts = new HashMap<>();
                                    newByteCounts.put(byteCount, heightMap);
                                    codePageMap.put(codePage, newByteCounts);
                                    pendingRuns.put(fontIndex, codePageMap);
                                } else {
                                    HashMap heights = (HashMap) byteCounts.get(byteCount);
                                    if (heights == null) {
                                        widthMap.put(widthScale, 1);
                                        HashMap newHeights = new HashMap<>();
                                        newHeights.put(heightScale, widthMap);
                                        byteCounts.put(byteCount, newHeights);
                                        codePageMap.put(codePage, byteCounts);
                                        pendingRuns.put(fontIndex, codePageMap);
                                    } else {
                                        HashMap widths = (HashMap) heights.get(heightScale);
                                        if (widths == null) {
                                            HashMap newWidths = new HashMap<>();
                                            newWidths.put(widthScale, 1);
                                            heights.put(heightScale, newWidths);
                                            byteCounts.put(byteCount, heights);
                                            codePageMap.put(codePage, byteCounts);
                                            pendingRuns.put(fontIndex, codePageMap);
                                        } else {
                                            Integer cnt = (Integer) widths.get(widthScale);
                                            if (cnt == null) {
                                                widths.put(widthScale, 1);
                                                heights.put(heightScale, widths);
                                                byteCounts.put(byteCount, heights);
                                                codePageMap.put(codePage, byteCounts);
                                                pendingRuns.put(fontIndex, codePageMap);
                                            } else {
                                                Integer v = cnt.intValue() + 1;
                                                widths.put(widthScale, v);
                                                heights.put(heightScale, widths);
                                                byteCounts.put(byteCount, heights);
                                                codePageMap.put(codePage, byteCounts);
                                                pendingRuns.put(fontIndex, codePageMap);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            throw new PrinterException2(106, ex.getMessage());
                        }
                    } else {
                        // In line mode the column advances by the scaled width. When it has
                        // reached the line width, one line's time is added to the estimate.
                        lineColumn += widthScale * ffw;
                        if (lineColumn >= lineWidth) {
                            estimatedTime += symbolTable.measure(2, 1);
                        }
                        // Once the column falls behind the mark, the mark no longer applies to
                        // this line and is cleared.
                        if (lineColumn < lastMarkPos) {
                            markWidth = 0;
                            lastMarkPos = 0;
                        }
                        // Text after a right-alignment mark adds to markWidth, which
                        // patchPendingOffset subtracts from the line width.
                        if (lastMarkPos > 0) {
                            markWidth = ffw * widthScale + markWidth;
                        }
                    }
                    // Each encoded byte is written separately and counted toward the time
                    // estimate.
                    for (int m = 0; m < arr.length; m++) {
                        feedCount++;
                        if (printMode == 0) {
                            output.addByte((byte) arr[m]);
                        } else {
                            currentPage.addByte((byte) arr[m]);
                        }
                    }
                } catch (UnsupportedEncodingException ue) {
                    // characters that cannot be encoded are skipped
                }
                // The character counts toward the line even when its encoding failed and no bytes
                // were written.
                charsOnLine++;
                justNewlined = false;
            }
        }
        if (charsOnLine != 0) {
            charsOnLine = 0;
        }
        estimatedTime += symbolTable.measure(1, feedCount);
        return output.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public final byte[] printPages(List pages, int pt)
            throws PrinterException2 {
        printMode = 1;
        heightScale = 1;
        widthScale = 1;
        codePage = model.codePage;
        fontIndex = model.fontType;
        printerType = pt;
        headerOutput = new ByteBuilder();
        currentPage = new ByteBuilder();
        currentPage.addBytes(new byte[]{0x1B, 0x4A, 0x00});
        pageBuffers = new ArrayList<>();
        pageBuffers.add(currentPage);
        String pdata = "";
        String e = "1";
        try {
            pendingRuns = new HashMap<>();
            for (int i = 0; i < pages.size(); i++) {
                // Each entry is a Map whose "PrintData" holds the text and whose "RecLineSpacing"
                // holds an Integer line spacing.
                Map entry = (Map) pages.get(i);
                String data = (String) entry.get("PrintData");
                if (i == 0 && pages.size() == 1) {
                    pdata = data;
                }
                // Each entry's line spacing applies to the lines flushed while that entry is
                // processed.
                lineFeedHeight = toDotsCeil(((Integer) entry.get("RecLineSpacing")).intValue());
                // Null or empty text is skipped. e switches to "0" as soon as any entry prints,
                // and output is produced only in that case.
                if (data != null && !data.equals("")) {
                    printText(data, true);
                    e = "0";
                }
            }
            if (pageBuffers.size() > 0 && e.equals("0") && (pages.size() != 1 || pdata.length() > 0)) {
                int lineInt = toDotsCeil(model.lineSpacing);
                int[] heights = CitizenPrinter.parseIntList(model.fontHeights);
                CitizenPrinter.parseIntList(model.modelName);
                int charHmax = 1;
                int mfw = 1;
                int mBest = 24;
                for (Integer fontKey : (Set<Integer>) pendingRuns.keySet()) {
                    HashMap byCodePage = (HashMap) pendingRuns.get(fontKey);
                    for (Integer codePageKey : (Set<Integer>) byCodePage.keySet()) {
                        HashMap byByteCount = (HashMap) byCodePage.get(codePageKey);
                        Iterator iterator = byByteCount.keySet().iterator();
                        while (iterator.hasNext()) {
                            for (Integer scale : (Set<Integer>) ((HashMap) byByteCount.get((Integer) iterator.next()))
                                    .keySet()) {
                                int mf = heights[fontKey.intValue()];
                                if (charHmax < scale.intValue() * mf) {
                                    charHmax = scale.intValue() * mf;
                                    mfw = scale;
                                    mBest = mf;
                                }
                            }
                        }
                    }
                }
                // The last line is not flushed, so its tallest font × scale is added to the height
                // here, and its width is counted in maxWidth.
                totalHeight += charHmax;
                if (maxWidth < cursorX) {
                    maxWidth = cursorX;
                }
                // The last buffer's first chunk is replaced when the line holds text, and removed
                // entirely when it holds none.
                if (pendingRuns.size() > 0) {
                    currentPage.chunks.set(0, new byte[]{});
                } else {
                    currentPage.chunks.remove(0);
                }
                headerOutput.addBytes(new byte[]{});
                headerOutput.addBytes(new byte[]{});
                if (printerType == 258) {
                    headerOutput.addBytes(new byte[]{});
                } else {
                    headerOutput.addBytes(new byte[]{});
                }
                headerOutput.addBytes(new byte[]{0x1B, 0x33, (byte) lineInt});
                // The print area starts at the origin, with the line width in dots and maxWidth as
                // its two sizes. A 576-dot width is sent as 64 and 2.
                int width = convertUnits(model.lineWidth);
                int ulx = width % 256;
                int uhx = width / 256;
                int uly = maxWidth % 256;
                int uhy = maxWidth / 256;
                headerOutput.addBytes(new byte[]{0x1B, 0x57, 0x00, 0x00, 0x00, 0x00,
                        (byte) ulx, (byte) uhx, (byte) uly, (byte) uhy});
                output.addBytes(headerOutput.toByteArray());
                for (int i = 0; i < pageBuffers.size(); i++) {
                    currentPage = (ByteBuilder) pageBuffers.get(i);
                    if (currentPage != null) {
                        output.addBytes(currentPage.toByteArray());
                    }
                }
                output.addBytes(new byte[]{0x1B, 0x4A, 0x00});
                output.addBytes(new byte[]{});
                output.addBytes(EscPosCommands.enableAutoStatus());
            }
        } catch (Exception ex) {
            throw new PrinterException2(106, ex.getMessage());
        } finally {
            // Only printMode is reset here. graphicsMode is not set by this method.
            printMode = 0;
        }
        return output.toByteArray();
    }

    /**
     * Places pre-encoded image bytes inside the print area. Vertical placement comes from
     * topOffset and vert, and horizontal placement from horiz or the model offset. Modes are reset
     * in finally, and failures are rethrown as code 106.
     */
    public final byte[] printImageData(byte[] imgData, int topOffset,
                                       int imgWidth, int horiz, int vert) throws PrinterException2 {
        graphicsMode = 1;
        if (model.copyCount != 1 && model.copyCount != 3) {
            pageWidth = toDotsCeil(model.printWindow[3]);
        } else {
            pageWidth = convertUnits(model.printWindow[2]);
        }
        try {
            if (model.copyCount == 1) {
                output.addBytes(new byte[]{0x1b, 0x54, 0x00});
            } else if (model.copyCount == 2) {
                output.addBytes(new byte[]{});
            } else if (model.copyCount == 3) {
                output.addBytes(new byte[]{});
            } else if (model.copyCount == 4) {
                output.addBytes(new byte[]{});
            }

            int dotWx = convertUnits(model.printWindow[0]);
            int dotWy = toDotsCeil(model.printWindow[1]);
            int dotW2 = convertUnits(model.printWindow[2]);
            int dotH = toDotsCeil(model.printWindow[3]);
            int ulx = dotWx % 256;
            int uhx = dotWx / 256;
            int uly = dotWy % 256;
            int uhy = dotWy / 256;
            int drx = dotW2 % 256;
            int dry = dotW2 / 256;
            int dh = dotH % 256;
            int dh2 = dotH / 256;
            output.addBytes(new byte[]{0x1B, 0x57, (byte) ulx, (byte) uhx,
                    (byte) uly, (byte) uhy, (byte) drx, (byte) dry, (byte) dh, (byte) dh2});

            if (model.density > 0) {
                int donv = toDotsCeil(model.density);
                int fullCnt = donv / 255;
                for (int m = 0; m < fullCnt; m++) {
                    output.addBytes(new byte[]{});
                }
                output.addBytes(new byte[]{});
            }

            // The top offset is fed less one character height. A 60-dot offset with a 24-dot
            // character height feeds 36, and no feed is sent when the result is zero or less.
            int e = toDotsCeil(topOffset) - toDotsCeil(model.charHeight);
            if (e > 0) {
                output.addBytes(new byte[]{0x1B, 0x4A, (byte) e});
            }
            // A vert of −12 adds a further feed of the character height plus 6 dots.
            if (vert == -12) {
                int feed = toDotsCeil(model.charHeight) + 6;
                output.addBytes(new byte[]{0x1B, 0x4A, (byte) feed});
            }

            int eff;
            // −2 centres and −3 right-aligns imgWidth on the page, a positive value is converted
            // as a horizontal measure, and anything else uses the model offset. Centring 376 on
            // 576 gives 100.
            if (horiz == -2) {
                eff = (pageWidth - imgWidth) / 2;
            } else if (horiz == -3) {
                eff = pageWidth - imgWidth;
            } else if (horiz > 0) {
                eff = convertUnits(horiz);
            } else {
                eff = convertUnits(model.horizontalOffset);
            }
            if (eff != 0) {
                int lo = eff % 256;
                int hi = eff / 256;
                output.addBytes(new byte[]{0x1B, 0x24, 0x00, 0x00, 0x1B, 0x5C,
                        (byte) lo, (byte) hi});
            }

            output.addBytes(imgData);
            output.addBytes(new byte[]{0x1B, 0x4A, 0x00});
        } catch (Exception ex) {
            throw new PrinterException2(106, ex.getMessage());
        } finally {
            printMode = 0;
            graphicsMode = 0;
        }
        return output.toByteArray();
    }

    /**
     * Total estimate from every call since construction.
     */
    public final long getEstimatedTime() {
        return estimatedTime;
    }
}
