/*
 * Turns text, barcodes and images into printer command byte arrays and sends them over the shared
 * usbPrinter connection. Each piece of output goes to one of four places: it is written at once,
 * added to transactionBuffer until setBufferMode(12), added to pageBuffer while layoutMode is 1,
 * or queued as a record in queuedPages while the relevant rotation is 257 or 258, which
 * setRotation later renders. Direct writes go through writeBytes, sendBytes and sendAndWait.
 * sendAndWait appends a status request and polls the response buffer until a reply terminator or a
 * status error appears, or until a timeout of timeoutMillis plus the estimated printDelay runs
 * out. Caller sizes are in the unit chosen by scaleFactor and are converted through settings.
 * checkConnection must set responseTerminator before non-realtime status waits, and open() must
 * set connectionState to 2 before the property setters accept values.
 */
package com.norvazo.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;

import com.norvazo.device.ConnectionRegistry;
import com.norvazo.device.DeviceException;
import com.norvazo.device.UsbPrinter;
import com.norvazo.pos.exception.PrinterException2;
import com.norvazo.log.DumpWriter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public abstract class CitizenPrinter extends PrinterBase
{
    /**
     * Static, so every constructor call clears the same table for all instances; the constructor
     * zeroes columns 0 to 13 of each of its 3 rows.
     */
    private static byte[][] bitmapDiffTable;
    /**
     * Static and volatile; the static initialiser sets it to false.
     */
    private static volatile boolean globalFlag;
    /**
     * Supplies unit conversion (scaleWidth, scaleHeight), delay estimates (measure), the height
     * factor, the codeLimit counter and a handler registry keyed by number. It must be assigned
     * before any sizing or bitmap method runs, because they dereference it directly.
     */
    protected PrinterSettings settings;
    /**
     * Base rotation from setRotation, one of 1, 257, 258 or 259. With 1 or 259, text is written at
     * once; with 257 or 258 it is queued in queuedPages.
     */
    protected int rotation = 1;
    /**
     * Equals the base rotation only when bit 0x1000 was set in the value passed to setRotation;
     * otherwise 1, so barcodes print unrotated.
     */
    private int barcodeRotation = 1;
    /**
     * Equals the base rotation only when bit 0x2000 was set in setRotation's value; 257 or 258
     * here makes sendBitmap queue the image instead of sending it.
     */
    private int bitmapRotation = 1;
    private volatile boolean busyFlag = false;
    private volatile boolean cancelFlag = false;
    protected int fontType = 0;
    private String deviceName = null;
    private String supportedSymbologies = null;
    private int code128Subset = 110;
    protected EscPosCommands commands = null;
    /**
     * Holds complete command arrays while transactionMode is true; setBufferMode(12) concatenates
     * them in insertion order into one write.
     */
    protected Vector transactionBuffer = new Vector<>();
    protected boolean transactionMode = false;
    private boolean textQueued = false;
    /**
     * Chooses how uploadBitmap stores logos. 0 keeps jobs only in settings handlers. 1 resends
     * slots 1..number as one batch. Any other value stores each image in printer memory under a
     * two-digit key, deleting the old one first. The constructor sets 1.
     */
    protected int logoStorageMode = 0;
    /**
     * Upper bound in bytes for logo uploads: 393216 = 384 × 1024.
     */
    protected int maxBitmapMemory = 393216;
    /**
     * When 0, uploadBitmap charges each logo in whole 1024-byte blocks per 1020 payload bytes
     * rather than its exact size.
     */
    protected int nvMemoryMode = 1;
    /**
     * Comma-separated lists that parseIntList turns into arrays indexed by the font index given to
     * selectFont; all lists must have an entry for that index.
     */
    protected int defaultPitch = 12;
    protected String fontNames = null;
    protected String fontHeights = null;
    protected String fontWidths = null;
    private String fontTypes = null;
    protected int fontAttribute = 0;
    private String fontAttributes = null;
    /**
     * writeBytes copies every outgoing array to callback only when this flag is true and callback
     * is non-null.
     */
    protected boolean dumpEnabled = false;
    /**
     * QR and PDF417 parameters are stored by printQrCode and printPdf417 just before they call
     * printBarcode, which reads them; they keep the values of the most recent call.
     */
    protected int qrModel = 0;
    protected int qrErrorCorrection = 0;
    private int qrMode = 0;
    protected int pdf417Level = 0;
    /**
     * Set by printSizedBarcode and converted to dots in printBarcode for symbologies 133, 134 and
     * 137 only.
     */
    private int symbolWidth = 0;
    private int symbolHeight = 0;
    /**
     * In sendAndWait this picks which status trailer is appended and which terminator is searched
     * for. When false, responseTerminator is used, so checkConnection must have set it.
     */
    protected boolean useRealtimeStatus = true;
    protected boolean extendedMode = true;
    /**
     * Print and upload mode 8 (compressed) is rejected with error 106 unless this is true.
     */
    protected boolean compressionSupported = false;
    /**
     * Set by checkConnection to one of two terminators, depending on whether the device id matched
     * a known model.
     */
    private String responseTerminator = null;
    private String deviceId = null;
    protected int modelCode = 0;
    /**
     * Paper length in mode-1 units. open() converts it into pageSize[1], and computeFontScale
     * divides it by a font width.
     */
    protected int printableLength = 936;
    protected boolean barcodeSupported = false;
    protected boolean rotateLeftSupported = false;
    protected int feedCapabilities = 0;
    protected boolean cutSupported = false;
    protected boolean rotateRightSupported = false;
    protected int printMode = 0;
    private int scaleFactor = 0;
    protected int stationCount = 0;
    protected String fontList = null;
    protected int charHeight = 0;
    protected int lineSpacing = 0;
    protected int lineFactor = 0;
    protected int lineWidth = 0;
    protected int charsPerLine = 0;
    /**
     * Compared in printBarcode together with barcodeRotation to pick the feed and page-area
     * sequence placed around the barcode.
     */
    protected int printRotation = 0;
    private boolean pageModeSupported = true;
    /**
     * Page width and height in current units, set by open() from lineWidth and printableLength;
     * setPrintWindow checks windows against them.
     */
    protected int[] pageSize = new int[2];
    private int pageModeCapabilities = 0;
    protected int horizontalOffset = 0;
    /**
     * Print window as left, top, width and height in current units; sendPrintWindow converts it to
     * dots.
     */
    protected int[] printWindow = new int[4];
    protected int copyCount = 0;
    /**
     * 2 after open(). setPrintWindow, setCopyCount, setDensity, setHorizontalOffset, setLayoutMode
     * and sendPrintWindow reject calls in any other state.
     */
    private int connectionState = 0;
    protected int density = 0;
    protected DumpWriter callback = null;
    /**
     * Each entry is a map with "PrintData" and "RecLineSpacing" keys, added while output is
     * rotated 257 or 258. setRotation renders all of them in one pass and then clears the list.
     */
    protected List queuedPages = new ArrayList<>();
    /**
     * Set by setRotation when it switches to 1 or 259 from a different rotation while a text line
     * is still open.
     */
    public boolean resetRequired = false;
    /**
     * 1 collects output in pageBuffer. 3 is the direct mode that resetPrinter and setLayoutMode
     * return to.
     */
    protected int layoutMode = 3;
    /**
     * Command chunks in page layout mode, written together by flushPageBuffer and discarded when
     * setLayoutMode returns to mode 3.
     */
    protected Vector pageBuffer = new Vector<>();
    /**
     * False after sendText leaves a partial line. The bitmap builders then prepend a feed and set
     * it back to true, so an image does not start mid-line.
     */
    private boolean atLineStart = true;
    protected String charsetName = "";
    /**
     * Base reply wait in milliseconds; sendBytes adds printDelay, so long jobs get extra time.
     */
    protected long timeoutMillis = 8000L;
    /**
     * Estimated print time of the data about to be sent. setDelay replaces it and addPrintDelay
     * adds to it; flushes and setBufferMode(12) reset it to 0.
     */
    private long printDelay = 0L;

    static {
        // Allocates the shared 3 × 16 table once per class load; constructors only clear it.
        CitizenPrinter.bitmapDiffTable = new byte[3][16];
        CitizenPrinter.globalFlag = false;
    }

    /**
     * Sets capability defaults: barcodes, both side rotations and cutting supported, one station,
     * unit mode 1 and empty font lists. The font type and attribute lists get three entries each.
     */
    public CitizenPrinter() {
        this.barcodeSupported = true;
        this.rotateLeftSupported = true;
        this.feedCapabilities = 0;
        this.cutSupported = true;
        this.rotateRightSupported = true;
        this.lineFactor = 0;
        this.stationCount = 1;
        this.printMode = 0;
        this.scaleFactor = 1;
        this.printRotation = 1;
        this.pageModeSupported = true;
        this.pageSize[0] = 0;
        this.pageSize[1] = 0;
        this.pageModeCapabilities = 0;
        this.horizontalOffset = 0;
        this.printWindow[0] = 0;
        this.printWindow[1] = 0;
        this.printWindow[2] = 0;
        this.printWindow[3] = 0;
        this.copyCount = 0;
        this.connectionState = 0;
        this.density = 0;
        this.logoStorageMode = 1;
        this.fontNames = "";
        this.fontHeights = "";
        this.fontWidths = "";
        this.fontTypes = "0,1,2";
        this.fontAttributes = "0,0,0";
        // Resets the static table, which affects every existing instance as well.
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 14; ++j) {
                CitizenPrinter.bitmapDiffTable[i][j] = 0;
            }
        }
    }

    /**
     * Converts a width-like value from unit mode from to mode to; setScaleFactor and open use it.
     */
    private int toDots(final int from, final int to, final int value) {
        return this.settings.scaleWidth(from, to, value);
    }

    /**
     * Builds a BitmapJob from an in-memory Bitmap. Width and alignment below 0 pass through as
     * special values; others are converted to dots. Uncompressed jobs keep the MonochromeBitmap,
     * while compressed ones keep an ImageEncoder over its bits.
     */
    private BitmapJob createBitmapJob(final Bitmap bitmap, final int width, final int alignment, final boolean halftone, final boolean compressed) throws PrinterException2 {
        if (bitmap == null) {
            throw new PrinterException2(106);
        }
        final BitmapJob bitmapJob = new BitmapJob();
        // The dot width is divided by the height factor to get the image pixel width; for example
        // 576 dots with factor 2 scales the image to 288 pixels.
        final int scaledWidth = (width < 0) ? width : (this.toDotsWidth(width) / this.settings.getHeightFactor());
        // Negative alignments are the named positions -1, -2 and -3 that the builders switch on;
        // non-negative values are offsets converted to dots.
        final int dotAlignment = (alignment < 0) ? alignment : this.toDotsWidth(alignment);
        try {
            bitmapJob.compressed = compressed;
            final MonochromeBitmap image = new MonochromeBitmap(bitmap, scaledWidth, halftone, compressed);
            final byte[] bits = image.getBits();
            final int rowStride = image.getRowStride();
            int rowCount = image.getBitmapHeight();
            // For uncompressed data, rowCount is recomputed from the bits actually produced, e.g.
            // 4800 bytes at stride 40 gives 120 rows, so it matches the buffer that is later sent.
            if (!bitmapJob.compressed) {
                rowCount = bits.length / rowStride;
                bitmapJob.bitmap = image;
            }
            else {
                // The last ImageEncoder argument is the inverse of halftone.
                bitmapJob.encoder = new ImageEncoder(bits, rowStride, rowCount, !halftone);
            }
            bitmapJob.rowCount = rowCount;
            bitmapJob.rowStride = rowStride;
            bitmapJob.heightPixels = image.getHeight();
            bitmapJob.widthPixels = image.getWidth();
            bitmapJob.alignment = dotAlignment;
            return bitmapJob;
        }
        catch (Exception ex) {
            if (ex instanceof PrinterException2) {
                throw (PrinterException2) ex;
            }
            throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
    }

    /**
     * Same as the Bitmap variant, but first resolves fileName either as a URL or as a plain path,
     * and requires the file to exist with an image extension.
     */
    private BitmapJob createBitmapJob(final String fileName, final int width, final int alignment, final boolean halftone, final boolean compressed) throws PrinterException2 {
        if (fileName == null) {
            throw new PrinterException2(106, "File name not found.");
        }
        // A string counts as a URL only if java.net.URL accepts it; otherwise it is used as a file
        // path.
        boolean isUrl = false;
        try {
            new URL(fileName);
            isUrl = true;
        }
        catch (Exception ex) {}
        File file;
        if (isUrl) {
            final String escaped = fileName.replaceAll("file://", "file:///").replaceAll(" ", "%20");
            URI uri;
            try {
                uri = new URI(escaped).parseServerAuthority();
            }
            catch (Exception ex) {
                throw new PrinterException2(109, "File name not found.");
            }
            file = new File(uri);
        }
        else {
            file = new File(fileName);
        }
        // A missing file is reported as 109 before any decoding is attempted.
        if (!file.exists()) {
            throw new PrinterException2(109, "File name not found.");
        }
        final String name = file.getName();
        // The extension is the text after the last '.' (character code 46); for a name with no
        // dot, lastIndexOf gives -1, so the whole name is compared.
        final String extension = name.substring(name.lastIndexOf(46) + 1, name.length()).toLowerCase();
        // Only bmp, jpg, jpeg, png and gif pass, case-insensitively; other names fail with 114/207
        // before the file is read.
        if (!extension.equalsIgnoreCase("bmp") && !extension.equalsIgnoreCase("jpg") && !extension.equalsIgnoreCase("jpeg") && !extension.equalsIgnoreCase("png") && !extension.equalsIgnoreCase("gif")) {
            throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
        final BitmapJob bitmapJob = new BitmapJob();
        final int scaledWidth = (width < 0) ? width : (this.toDotsWidth(width) / this.settings.getHeightFactor());
        final int dotAlignment = (alignment < 0) ? alignment : this.toDotsWidth(alignment);
        try {
            final String path = file.getPath();
            bitmapJob.compressed = compressed;
            final MonochromeBitmap image = new MonochromeBitmap(path, scaledWidth, halftone, compressed);
            final byte[] bits = image.getBits();
            final int rowStride = image.getRowStride();
            int rowCount = image.getBitmapHeight();
            if (!bitmapJob.compressed) {
                rowCount = bits.length / rowStride;
                bitmapJob.bitmap = image;
            }
            else {
                bitmapJob.encoder = new ImageEncoder(bits, rowStride, rowCount, !halftone);
            }
            bitmapJob.rowCount = rowCount;
            bitmapJob.rowStride = rowStride;
            bitmapJob.heightPixels = image.getHeight();
            bitmapJob.widthPixels = image.getWidth();
            bitmapJob.alignment = dotAlignment;
            return bitmapJob;
        }
        catch (Exception ex) {
            if (ex instanceof PrinterException2) {
                throw (PrinterException2) ex;
            }
            throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
    }

    /**
     * Same as the Bitmap variant, but decodes from an encoded byte array; a null array is rejected
     * with 106.
     */
    private BitmapJob createBitmapJob(final byte[] data, final int width, final int alignment, final boolean halftone, final boolean compressed) throws PrinterException2 {
        if (data == null) {
            throw new PrinterException2(106);
        }
        final BitmapJob bitmapJob = new BitmapJob();
        final int scaledWidth = (width < 0) ? width : (this.toDotsWidth(width) / this.settings.getHeightFactor());
        final int dotAlignment = (alignment < 0) ? alignment : this.toDotsWidth(alignment);
        try {
            bitmapJob.compressed = compressed;
            final MonochromeBitmap image = new MonochromeBitmap(data, scaledWidth, halftone, compressed);
            final byte[] bits = image.getBits();
            final int rowStride = image.getRowStride();
            int rowCount = image.getBitmapHeight();
            if (!bitmapJob.compressed) {
                rowCount = bits.length / rowStride;
                bitmapJob.bitmap = image;
            }
            else {
                bitmapJob.encoder = new ImageEncoder(bits, rowStride, rowCount, !halftone);
            }
            bitmapJob.rowCount = rowCount;
            bitmapJob.rowStride = rowStride;
            bitmapJob.heightPixels = image.getHeight();
            bitmapJob.widthPixels = image.getWidth();
            bitmapJob.alignment = dotAlignment;
            return bitmapJob;
        }
        catch (Exception ex) {
            if (ex instanceof PrinterException2) {
                throw (PrinterException2) ex;
            }
            throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
    }

    /**
     * Routes a prepared BitmapJob to one of three places: the page builder when layoutMode is 1,
     * an immediate or transaction-buffered command when bitmapRotation is not 257 or 258, or the
     * rotated queue. Failures other than PrinterException2 become error 111.
     */
    private void sendBitmap(final BitmapJob bitmapJob, final int mode) throws PrinterException2 {
        try {
            // In page mode the bytes come from PageCommandBuilder and are only collected; the
            // estimated time is added so the later flush waits long enough.
            if (this.layoutMode == 1) {
                final PageCommandBuilder pageCommandBuilder = new PageCommandBuilder(this.settings.commands, usbPrinter, this.extendedMode);
                pageCommandBuilder.configure(this.scaleFactor, 1, this.supportedSymbologies, this.settings, this.charsetName);
                pageCommandBuilder.setModel(this);
                final byte[] data = pageCommandBuilder.printBitmap(bitmapJob);
                this.pageBuffer.add(data);
                this.addPrintDelay(6, data.length);
            }
            else if (this.bitmapRotation != 258 && this.bitmapRotation != 257) {
                byte[] data;
                // Mode 8 uses the compressed encoder, mode 2 raster output, and any other mode
                // buildBitmapBytes. The public print methods set compressed exactly when mode is
                // 8, so the encoder exists on that path.
                if (mode == 8) {
                    data = this.buildBitmapBlock(bitmapJob);
                }
                else if (mode == 2) {
                    data = this.buildRasterBitmap(bitmapJob);
                }
                else {
                    data = this.buildBitmapBytes(bitmapJob, false);
                }
                // Transaction data only accumulates delay. A direct write replaces printDelay, so
                // the wait covers this image alone.
                if (this.transactionMode) {
                    this.transactionBuffer.add(data);
                    this.addPrintDelay(6, data.length);
                }
                else {
                    this.setDelay(6, data.length);
                    this.writeBytes(this, data);
                }
            }
            else {
                // Rotated output is queued and sent when the rotation changes.
                final int code = this.settings.codeLimit;
                // The job is parked in the handler registry under the current codeLimit so the
                // queued record can refer to it by number.
                this.settings.registerHandler(code, bitmapJob);
                final HashMap hashMap = new HashMap<>();
                hashMap.put("PrintData", String.format("", code));
                hashMap.put("RecLineSpacing", this.lineSpacing);
                this.queuedPages.add(hashMap);
                // Advances the key so the next queued image gets its own handler slot; setRotation
                // resets it to 900 after rendering the queue.
                this.settings.codeLimit++;
            }
        }
        catch (PrinterException2 printerException2) {
            // Keeps the caller-facing error codes from the builders instead of folding them into
            // 111.
            throw printerException2;
        }
        catch (Exception ex) {
            throw new PrinterException2(111, "The device can not perform the requested operation");
        }
    }

    /**
     * Writes data and, when waitForReply is true, waits for the printer's reply. Incoming bytes
     * are accumulated in usbPrinter.responseBuffer and responseLength, which other status readers
     * share. A found terminator gives result 0. A nonzero status from scanStatusBytes ends the
     * wait with that code. Running out of time leaves result 112, reported as "Timeout".
     */
    private void sendAndWait(final byte[] data, final boolean waitForReply, final long timeout) {
        try {
            new SimpleDateFormat("");
            try {
                // Clears the status flags so updateFlags reflects only this exchange.
                if (waitForReply) {
                    usbPrinter.statusFlags = 0;
                    final ByteBuilder byteBuilder = new ByteBuilder();
                    byteBuilder.addBytes(data);
                    byte[] terminator;
                    // The realtime path appends a fixed status request and searches for its own
                    // terminator; the other path searches for responseTerminator.
                    if (this.useRealtimeStatus) {
                        byteBuilder.addBytes(new byte[] {});
                        byteBuilder.addBytes(new byte[] { 6, 0, 48, 48 });
                        byteBuilder.addBytes(new byte[] {});
                        terminator = new byte[] {};
                    }
                    else {
                        byteBuilder.addBytes(new byte[] {});
                        terminator = this.responseTerminator.getBytes();
                    }
                    // Command and trailer go out in one sendCommand call so the reply belongs to
                    // this command.
                    usbPrinter.sendCommand(byteBuilder.toByteArray());
                    // The timeout is measured from the moment of sending, not from each read.
                    final long startTime = System.currentTimeMillis();
                    int result;
                    do {
                        final byte[] buffer = new byte[256];
                        int readCount = 0;
                        try {
                            // A read failure counts as zero bytes, so polling continues until a
                            // reply arrives or time runs out.
                            readCount = usbPrinter.readBytes(buffer, 256);
                        }
                        catch (DeviceException ex) {}
                        // New bytes are appended after earlier ones, so a terminator split across
                        // two reads is still found.
                        usbPrinter.responseLength += readCount;
                        for (int i = 0; i < readCount; ++i) {
                            usbPrinter.responseBuffer.addByte(buffer[i]);
                        }
                        // 112 means no reply yet; it stays 112 unless a terminator or a status
                        // error is found.
                        result = 112;
                        final int bufferedCount = usbPrinter.responseLength;
                        int statusLength = usbPrinter.responseLength;
                        if (usbPrinter.responseLength > 0) {
                            // Search the received data backwards for the reply terminator.
                            int position = usbPrinter.responseLength - 1;
                            // Scans positions from the last byte down to 0. If no terminator start
                            // is found, position becomes the buffered length, so all data goes to
                            // updateFlags and the status scan.
                            while (true) {
                                if (position < 0) {
                                    position = bufferedCount;
                                    break;
                                }
                                boolean matched = false;
                                int offset;
                                // Compares terminator bytes only while inside received data. A
                                // match cut off by the end of the buffer has matched true but
                                // offset below the terminator length.
                                for (offset = 0; offset < terminator.length && position + offset < usbPrinter.responseLength; ++offset) {
                                    if (usbPrinter.responseBuffer.toByteArray()[position + offset] != terminator[offset]) {
                                        matched = false;
                                        break;
                                    }
                                    matched = true;
                                }
                                // A mismatch at this start position moves the search one byte to
                                // the left.
                                if (!matched) {
                                    --position;
                                    continue;
                                }
                                // Full match. For example, with 10 bytes buffered and a 2-byte
                                // terminator at 7, tail is 9. The buffer is rebuilt from bytes
                                // 0..6 plus byte 9, giving length 8, and the status scan covers 7
                                // bytes.
                                if (offset == terminator.length) {
                                    int tail = position + offset;
                                    int flushLength;
                                    // Only when bytes follow the terminator is the buffer rebuilt
                                    // without it; when the terminator ends the data, the buffer
                                    // stays as it is and flushLength is its start.
                                    if (usbPrinter.responseLength > tail) {
                                        final byte[] buffered = usbPrinter.responseBuffer.toByteArray().clone();
                                        usbPrinter.responseBuffer = new ByteBuilder();
                                        for (int i = 0; i < position; ++i) {
                                            usbPrinter.responseBuffer.addByte(buffered[i]);
                                        }
                                        for (; tail < buffered.length; ++tail) {
                                            usbPrinter.responseBuffer.addByte(buffered[tail]);
                                        }
                                        usbPrinter.responseLength = usbPrinter.responseBuffer.length;
                                        flushLength = usbPrinter.responseLength;
                                    }
                                    else {
                                        flushLength = position;
                                    }
                                    result = 0;
                                    statusLength = position;
                                    position = flushLength;
                                    break;
                                }
                                // A partial terminator at the very end: status is checked only up
                                // to its start, and the loop reads again to complete it.
                                statusLength = position;
                                break;
                            }
                            // Lets updateFlags see every byte before the terminator, or all bytes
                            // if none was found.
                            if (position > 0) {
                                usbPrinter.updateFlags(usbPrinter.responseBuffer.toByteArray(), position);
                            }
                            // Any nonzero status code ends the wait at once, even before a
                            // terminator arrives.
                            if (statusLength > 0) {
                                final int[] status = UsbPrinter.scanStatusBytes(usbPrinter.responseBuffer.toByteArray(), statusLength);
                                if (status[0] != 0) {
                                    result = status[0];
                                    break;
                                }
                            }
                        }
                    } while (result == 112 && System.currentTimeMillis() - startTime < timeout);
                    // Cover open (201) and paper empty (203) get specific messages; any other
                    // nonzero result, including 112 after the timeout, is reported with the code
                    // and "Timeout".
                    if (result != 0) {
                        if (result == 201) {
                            throw new PrinterException2(114, 201, "Cover open");
                        }
                        if (result == 203) {
                            throw new PrinterException2(114, 203, "Paper empty");
                        }
                        throw new PrinterException2(result, "Timeout");
                    }
                    return;
                }
                // Without waitForReply the data is just written and no response bytes are touched.
                usbPrinter.sendCommand(data);
            }
            catch (DeviceException ex) {
                // Maps device error codes to printer errors: 1009 to 108, 1010 to 112, and 201,
                // 203 and 108 keep their numbers; anything else becomes 111.
                if (ex.getErrorCode() == 1009) {
                    throw new PrinterException2(108, "The device can not perform the requested operation");
                }
                if (ex.getErrorCode() == 1010) {
                    throw new PrinterException2(112, "The device can not perform the requested operation");
                }
                if (ex.getErrorCode() == 201) {
                    throw new PrinterException2(201, (byte)0);
                }
                if (ex.getErrorCode() == 203) {
                    throw new PrinterException2(203, (byte)0);
                }
                if (ex.getErrorCode() == 108) {
                    throw new PrinterException2(108);
                }
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            // Rethrows the checked PrinterException2 through a method that declares none.
            throw sneakyThrow(t);
        }
    }

    /**
     * Builds uncompressed raster output for mode 2: an optional feed, an orientation command,
     * alignment or margin, a feed, the image via EscPosCommands.printBitmap, and a reset of
     * alignment and margin. Decoding failures other than PrinterException2 become 114/207.
     */
    private byte[] buildRasterBitmap(final BitmapJob bitmapJob) throws PrinterException2 {
        final ByteBuilder byteBuilder = new ByteBuilder();
        try {
            // A text line left open by sendText is fed out first, so the image starts on its own
            // line.
            if (!this.atLineStart) {
                byteBuilder.addBytes(EscPosCommands.feedDots(0));
                this.atLineStart = true;
            }
            // Always emitted, whatever the rotation; the 259 case differs only in bit order and
            // alignment below.
            byteBuilder.addBytes(EscPosCommands.setUpsideDown());
            byte[] bits = bitmapJob.bitmap.getBits();
            final int alignment = bitmapJob.alignment;
            final int heightFactor = this.settings.getHeightFactor();
            // For rotation 259 the bits are shifted and reversed so the image turns 180 degrees,
            // and left and right are swapped: -1 gives right and -3 gives left.
            if (this.bitmapRotation == 259) {
                bits = reverseBits(shiftBits(bits, bitmapJob.widthPixels, bitmapJob.rowStride));
                // -2 centres the image in both orientations.
                if (alignment == -2) {
                    byteBuilder.addBytes(EscPosCommands.alignCenter());
                }
                else if (alignment == -1) {
                    byteBuilder.addBytes(EscPosCommands.alignRight());
                }
                else if (alignment == -3) {
                    byteBuilder.addBytes(EscPosCommands.alignLeft());
                }
                else {
                    // Values below -3 are neither a named position nor an offset, so they are
                    // rejected.
                    if (alignment < 0) {
                        throw new PrinterException2(106, "Alignment is invalid or too long");
                    }
                    // The offset is counted from the opposite edge. With 576 line dots, factor 1,
                    // a width of 200 and an alignment of 50, the margin is 576 − 200 − 50 = 326;
                    // negative results clamp to 0.
                    int margin = this.toDotsWidth(this.lineWidth) - heightFactor * bitmapJob.widthPixels - alignment;
                    if (margin < 0) {
                        margin = 0;
                    }
                    byteBuilder.addBytes(EscPosCommands.setLeftMargin(margin));
                }
            }
            else if (alignment == -2) {
                // In normal orientation -1 is left, -2 centre and -3 right; a non-negative value
                // becomes the left margin directly.
                byteBuilder.addBytes(EscPosCommands.alignCenter());
            }
            else if (alignment == -1) {
                byteBuilder.addBytes(EscPosCommands.alignLeft());
            }
            else if (alignment == -3) {
                byteBuilder.addBytes(EscPosCommands.alignRight());
            }
            else {
                if (alignment < 0) {
                    throw new PrinterException2(106, "Alignment is invalid or too long");
                }
                byteBuilder.addBytes(EscPosCommands.setLeftMargin(alignment));
            }
            // Sent after alignment is set and before the image data.
            byteBuilder.addBytes(EscPosCommands.feedDots(0));
            byteBuilder.addBytes(EscPosCommands.printBitmap(bits, bitmapJob.widthPixels, bitmapJob.heightPixels));
            // Resets alignment and margin so later text starts at the left edge.
            byteBuilder.addBytes(EscPosCommands.alignLeft());
            byteBuilder.addBytes(EscPosCommands.setLeftMargin(0));
        }
        catch (PrinterException2 printerException2) {
            throw printerException2;
        }
        catch (Exception ex) {
            throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
        }
        return byteBuilder.toByteArray();
    }

    // Reverses the byte order and mirrors the bits of every byte.
    private static byte[] reverseBits(final byte[] array) {
        // Output byte i comes from input byte length−1−i, so the first row becomes the last.
        final int length = array.length;
        final int last = length - 1;
        final byte[] result = new byte[length];
        for (int i = 0; i < length; ++i) {
            // Mirrors the bits of one byte by testing each bit and setting its counterpart: 0x01
            // becomes 0x80 and 0xC0 becomes 0x03. Together with the reversed byte order, the
            // buffer is read backwards bit by bit.
            final byte value = array[last - i];
            byte mirrored;
            if ((value & 0x80) != 0) {
                mirrored = 1;
            }
            else {
                mirrored = 0;
            }
            if ((value & 0x40) != 0) {
                mirrored |= 0x2;
            }
            if ((value & 0x20) != 0) {
                mirrored |= 0x4;
            }
            if ((value & 0x10) != 0) {
                mirrored |= 0x8;
            }
            if ((value & 0x8) != 0) {
                mirrored |= 0x10;
            }
            if ((value & 0x4) != 0) {
                mirrored |= 0x20;
            }
            if ((value & 0x2) != 0) {
                mirrored |= 0x40;
            }
            if ((value & 0x1) != 0) {
                mirrored |= (byte)0x80;
            }
            // The conditional ORs build the mirrored byte; bit 0x80 is set last through a byte
            // cast.
            result[i] = mirrored;
        }
        return result;
    }

    // Shifts every row right by its padding bits.
    private static byte[] shiftBits(final byte[] array, final int width, final int rowStride) {
        // Padding bits per row are rowStride×8 − width. For stride 4 and width 27 that is 5,
        // giving byteShift 0 and bitShift 5. After reverseBits, the shifted padding ends up at the
        // row end again.
        final int bitShift = ((rowStride << 3) - width) % 8;
        final int byteShift = ((rowStride << 3) - width) / 8;
        final int length = array.length;
        final byte[] result = new byte[length];
        // lowMask selects the bitShift low bits carried into the next byte (5 gives 31), and
        // highMask the bits that stay (224). A shift of 0 gives masks 0 and 255, so bytes are
        // copied unchanged.
        int lowMask;
        switch (bitShift) {
            case 1: {
                lowMask = 1;
                break;
            }
            case 2: {
                lowMask = 3;
                break;
            }
            case 3: {
                lowMask = 7;
                break;
            }
            case 4: {
                lowMask = 15;
                break;
            }
            case 5: {
                lowMask = 31;
                break;
            }
            case 6: {
                lowMask = 63;
                break;
            }
            case 7: {
                lowMask = 127;
                break;
            }
            default: {
                lowMask = 0;
                break;
            }
        }
        final int highMask = 255 - lowMask;
        int index = 0;
        // Only whole rows are processed; any trailing bytes beyond length/rowStride rows stay 0 in
        // the result.
        for (int row = 0; row < length / rowStride; ++row) {
            for (int column = 0; column < rowStride; ++column, ++index) {
                // Whole padding bytes at a row start are filled with zeros.
                if (column < byteShift) {
                    result[index] = 0;
                }
                else {
                    // A source byte is read byteShift positions to the left within the same row.
                    final byte current = (column - byteShift >= 0) ? array[index - byteShift] : (byte)0;
                    // The first shifted byte of a row takes no carry bits, so bits never cross
                    // from one row into the next.
                    final byte previous = (column - byteShift - 1 >= 0) ? array[index - byteShift - 1] : (byte)0;
                    // The carry bits of the previous byte move to the top and the current byte's
                    // high bits move down, e.g. bitShift 5 moves bits 4..0 of previous to 7..3 and
                    // bits 7..5 of current to 2..0.
                    result[index] = (byte)((previous & lowMask) << 8 - bitShift | (current & highMask) >> bitShift);
                }
            }
        }
        return result;
    }

    /**
     * Converts a height-like value between unit modes through settings.scaleHeight.
     */
    private int roundToDots(final int from, final int to, final int value) {
        return this.settings.scaleHeight(from, to, value);
    }

    /**
     * Replaces the estimate, unlike addPrintDelay, so a direct write waits only for its own data.
     */
    private void setDelay(final int kind, final int amount) {
        this.printDelay = this.settings.measure(kind, amount);
    }

    /**
     * Waits up to 60 seconds for the reply; used for logo memory writes, which take longer than
     * normal printing.
     */
    private void sendWithTimeout(final byte[] data) {
        this.sendAndWait(data, true, 60000L);
    }

    /**
     * Builds compressed output for mode 8 through the job's ImageEncoder. The encoder receives the
     * rotation flag, the alignment and the line width in dots, and the alignment handling matches
     * buildRasterBitmap.
     */
    private byte[] buildBitmapBlock(final BitmapJob bitmapJob) throws PrinterException2 {
        boolean rotated = true;
        // Images wider than 8192 stride bytes or taller than 26208 rows are refused with 206
        // before anything is built.
        if (bitmapJob.rowStride > 8192 || bitmapJob.rowCount > 26208) {
            throw new PrinterException2(206, (byte)0);
        }
        final ByteBuilder byteBuilder = new ByteBuilder();
        try {
            if (!this.atLineStart) {
                byteBuilder.addBytes(EscPosCommands.feedDots(0));
                this.atLineStart = true;
            }
            byteBuilder.addBytes(EscPosCommands.setUpsideDown());
            final int alignment = bitmapJob.alignment;
            final int heightFactor = this.settings.getHeightFactor();
            final int widthDots = this.toDotsWidth(this.lineWidth);
            // Only rotation 259 keeps rotated true; every other branch clears it before
            // rotateImage is called.
            if (this.bitmapRotation == 259) {
                if (alignment == -2) {
                    byteBuilder.addBytes(EscPosCommands.alignCenter());
                }
                else if (alignment == -1) {
                    byteBuilder.addBytes(EscPosCommands.alignRight());
                }
                else if (alignment == -3) {
                    byteBuilder.addBytes(EscPosCommands.alignLeft());
                }
                else {
                    if (alignment < 0) {
                        throw new PrinterException2(106, "Alignment is invalid or too long");
                    }
                    // Same right-edge offset as the raster path: line dots minus scaled image
                    // width minus alignment, clamped at 0.
                    int margin = widthDots - heightFactor * bitmapJob.widthPixels - alignment;
                    if (margin < 0) {
                        margin = 0;
                    }
                    byteBuilder.addBytes(EscPosCommands.setLeftMargin(margin));
                }
            }
            else if (alignment == -2) {
                byteBuilder.addBytes(EscPosCommands.alignCenter());
                rotated = false;
            }
            else if (alignment == -1) {
                byteBuilder.addBytes(EscPosCommands.alignLeft());
                rotated = false;
            }
            else if (alignment == -3) {
                byteBuilder.addBytes(EscPosCommands.alignRight());
                rotated = false;
            }
            else {
                if (alignment < 0) {
                    throw new PrinterException2(106, "Alignment is invalid or too long");
                }
                byteBuilder.addBytes(EscPosCommands.setLeftMargin(alignment));
                rotated = false;
            }
            // Feed before the image, then encoder output, then alignment and margin reset so later
            // text is not offset.
            byteBuilder.addBytes(EscPosCommands.feedDots(0));
            byteBuilder.addBytes(bitmapJob.encoder.rotateImage(rotated, alignment, widthDots));
            byteBuilder.addBytes(EscPosCommands.alignLeft());
            byteBuilder.addBytes(EscPosCommands.setLeftMargin(0));
        }
        catch (PrinterException2 printerException2) {
            throw printerException2;
        }
        catch (Exception ex) {
            // Any other failure is reported as 207 through the byte-typed constructor.
            throw new PrinterException2(207, (byte)0);
        }
        return byteBuilder.toByteArray();
    }

    /**
     * Sends a query and returns one reply frame: it starts at the first byte 55 and ends at the
     * first 0 byte after it, inclusive. Bytes before the frame go into usbPrinter.responseBuffer
     * as status data; bytes after it replace that buffer. The wait lasts about 2 seconds; if no
     * end arrives, the partial frame is returned.
     */
    private byte[] sendAndReadStatus(final byte[] command) throws PrinterException2 {
        // Discards earlier buffered status so only replies to this command are seen.
        usbPrinter.responseBuffer = new ByteBuilder();
        usbPrinter.responseLength = 0;
        final ByteBuilder response = new ByteBuilder();
        try {
            usbPrinter.sendCommand(command);
            final long startTime = System.currentTimeMillis();
            int start = -1;
            int end = -1;
            // Each pass reads up to 256 bytes; read failures count as zero bytes.
            do {
                final byte[] buffer = new byte[256];
                int readCount = 0;
                try {
                    readCount = usbPrinter.readBytes(buffer, 256);
                }
                catch (DeviceException ex) {}
                if (readCount > 0) {
                    // Until the frame start is seen, each read is searched for byte 55.
                    if (start < 0) {
                        int i;
                        for (i = 0; i < readCount; ++i) {
                            if (buffer[i] == 55) {
                                start = i;
                                break;
                            }
                        }
                        // No start yet: the whole chunk is status data and is passed to
                        // updateFlags.
                        if (start < 0) {
                            usbPrinter.responseBuffer.addBytesCount(buffer, readCount);
                            usbPrinter.responseLength += readCount;
                            usbPrinter.updateFlags(usbPrinter.responseBuffer.toByteArray(), usbPrinter.responseLength);
                        }
                        else {
                            // Bytes before the start are status data; the terminator search then
                            // continues from just after the start byte.
                            if (start > 0) {
                                usbPrinter.responseBuffer.addBytesCount(buffer, start);
                                usbPrinter.responseLength += start;
                                usbPrinter.updateFlags(usbPrinter.responseBuffer.toByteArray(), usbPrinter.responseLength);
                            }
                            for (++i; i < readCount; ++i) {
                                if (buffer[i] == 0) {
                                    end = i + 1;
                                    break;
                                }
                            }
                            // Frame complete within one chunk: its bytes are copied out and any
                            // bytes after the terminator become the new status buffer.
                            if (start < end) {
                                response.addBytesRange(buffer, start, end - start);
                                if (end < readCount) {
                                    usbPrinter.responseBuffer = new ByteBuilder();
                                    usbPrinter.responseBuffer.addBytesRange(buffer, end, readCount - end);
                                    usbPrinter.responseLength = readCount - end;
                                    usbPrinter.updateFlags(usbPrinter.responseBuffer.toByteArray(), usbPrinter.responseLength);
                                }
                            }
                            else {
                                response.addBytesRange(buffer, start, readCount - start);
                            }
                        }
                    }
                    else {
                        // Frame already open: this chunk is searched for the 0 byte that ends it.
                        for (int i = 0; i < readCount; ++i) {
                            if (buffer[i] == 0) {
                                end = i + 1;
                                break;
                            }
                        }
                        if (end < 0) {
                            response.addBytes(buffer);
                        }
                        else {
                            response.addBytesCount(buffer, end);
                            // Bytes after the terminator are kept as fresh status data and checked
                            // by updateFlags.
                            if (end < readCount) {
                                usbPrinter.responseBuffer = new ByteBuilder();
                                usbPrinter.responseBuffer.addBytesRange(buffer, end, readCount - end);
                                usbPrinter.responseLength = readCount - end;
                                usbPrinter.updateFlags(usbPrinter.responseBuffer.toByteArray(), usbPrinter.responseLength);
                            }
                        }
                    }
                }
                // A complete frame ends polling at once.
                if (end >= 0) {
                    break;
                }
                // Status errors stop the query early with the same codes and messages as
                // sendAndWait.
                if (usbPrinter.responseLength > 0) {
                    final int[] status = UsbPrinter.scanStatusBytes(usbPrinter.responseBuffer.toByteArray(), usbPrinter.responseLength);
                    if (status[0] != 0) {
                        if (status[0] == 201) {
                            throw new PrinterException2(114, 201, "Cover open");
                        }
                        if (status[0] == 203) {
                            throw new PrinterException2(114, 203, "Paper empty");
                        }
                        throw new PrinterException2(status[0], "Timeout");
                    }
                }
            } while (System.currentTimeMillis() - startTime < 2000L);
        }
        catch (DeviceException ex) {
            if (ex.getErrorCode() == 1009) {
                throw new PrinterException2(108, "The device can not perform the requested operation");
            }
            if (ex.getErrorCode() == 1010) {
                throw new PrinterException2(112, "The device can not perform the requested operation");
            }
            if (ex.getErrorCode() == 201) {
                throw new PrinterException2(201, (byte)0);
            }
            if (ex.getErrorCode() == 203) {
                throw new PrinterException2(203, (byte)0);
            }
            if (ex.getErrorCode() == 108) {
                throw new PrinterException2(108);
            }
            throw new PrinterException2(111, "The device can not perform the requested operation");
        }
        return response.toByteArray().clone();
    }

    /**
     * Rounds 102 divided by value; 24 gives round(4.25) = 4. A value of 0 gives infinity, which
     * Math.round turns into Integer.MAX_VALUE.
     */
    public static int calculateScaleFactor(final int value) {
        return Math.round(102.0f / Float.valueOf(value).floatValue());
    }

    /**
     * Converts a width from the current unit mode to mode 1, which the command builders expect.
     */
    private int toDotsWidth(final int value) {
        return this.settings.scaleWidth(this.scaleFactor, 1, value);
    }

    /**
     * Deletes the logo stored under number from printer memory. The key is two bytes: the tens and
     * the ones digit, each ORed with 0x30. For 12 that is 0x31, 0x32. Nothing is sent when the key
     * is not in the device's list.
     */
    private void deleteStoredBitmap(final int number) throws PrinterException2 {
        // The device list holds two bytes per stored key, so the scan below steps by 2.
        final byte[] stored = this.readDeviceStatus();
        final byte[] code = { (byte)(number / 10 | 0x30), (byte)(number % 10 | 0x30) };
        int index = 0;
        while (index < stored.length && (stored[index] != code[0] || stored[index + 1] != code[1])) {
            index += 2;
        }
        if (index < stored.length) {
            byte[] command;
            // When the only stored entry is the one to delete, a delete-all command is sent
            // instead of a single delete.
            if (stored.length == 2 && index == 0) {
                command = new byte[] { 27, 61, 1, 29, 40, 76, 5, 0, 48, 65, 67, 76, 82 };
            }
            else {
                command = new byte[] { 27, 61, 1, 29, 40, 76, 4, 0, 48, 66, code[0], code[1] };
            }
            // Uses the 60-second wait because memory writes are slow.
            this.sendWithTimeout(command);
        }
    }

    /**
     * Writes or buffers the collected page-mode chunks framed by fixed commands. An empty buffer
     * sends nothing. The buffer is not cleared here.
     */
    private void flushPageBuffer() {
        final int size = this.pageBuffer.size();
        if (size == 0) {
            return;
        }
        final ByteBuilder byteBuilder = new ByteBuilder();
        // The chunks go out in the order they were added, between a fixed prefix and the
        // auto-status command.
        byteBuilder.addBytes(new byte[] { 27, 74, 0 });
        byteBuilder.addBytes(new byte[] {});
        byteBuilder.addBytes(new byte[] {});
        for (int i = 0; i < size; ++i) {
            byteBuilder.addBytes((byte[])this.pageBuffer.elementAt(i));
        }
        byteBuilder.addBytes(new byte[] {});
        byteBuilder.addBytes(EscPosCommands.enableAutoStatus());
        final byte[] byteArray = byteBuilder.toByteArray();
        // In transaction mode the page joins the batch and the delay estimate is kept for the
        // final write.
        if (this.transactionMode) {
            this.transactionBuffer.add(byteArray);
            return;
        }
        this.writeBytes(this, byteArray);
        // printDelay is reset after the write because the page's estimated time has been used.
        this.printDelay = 0L;
    }

    /**
     * Asks the printer for free logo memory. The reply must be at least 3 bytes and begin with 55,
     * 49; the digits between those two bytes and the final byte are parsed as a decimal number.
     */
    private int readFreeMemory() throws PrinterException2 {
        int freeMemory = 0;
        final byte[] command = { 27, 61, 1, 29, 40, 76, 2, 0, 48, 51 };
        final byte[] reply = this.sendAndReadStatus(command);
        // A missing or malformed reply is reported as 111.
        if (reply.length < 3 || reply[0] != 55 || reply[1] != 49) {
            throw new PrinterException2(111);
        }
        final ByteBuilder byteBuilder = new ByteBuilder();
        // For the reply 55, 49, '1', '2', '3', '4', 0 (length 7), this copies 4 bytes from index
        // 2, giving "1234".
        byteBuilder.addBytesRange(reply, 2, reply.length - 3);
        final String text = new String(byteBuilder.toByteArray());
        try {
            // Unparsable text leaves 0, which makes the size check in uploadBitmap fail for any
            // non-empty image.
            freeMemory = Integer.parseInt(text);
        }
        catch (NumberFormatException ex) {}
        return freeMemory;
    }

    /**
     * Reads the stored-key list, which can span several reply frames starting with 55, 114.
     * Payloads are gathered until a frame marks the last block or a follow-up comes back empty; a
     * final acknowledgement is then sent and the collected bytes are returned.
     */
    private byte[] readDeviceStatus() throws PrinterException2 {
        final byte[] command = { 27, 61, 1, 29, 40, 76, 4, 0, 48, 64, 75, 67 };
        final byte[] acknowledge = { 6 };
        final ByteBuilder byteBuilder = new ByteBuilder();
        byte[] reply = this.sendAndReadStatus(command);
        // A first reply that does not begin with 55, 114 ends the loop, and the method fails with
        // 106.
        while (reply[0] == 55 && reply[1] == 114) {
            // The payload lies between a 3-byte header and the final terminator, so frames of 4
            // bytes or fewer add nothing.
            if (reply.length > 4) {
                byteBuilder.addBytesRange(reply, 3, reply.length - 4);
            }
            // Byte 64 in position 2 marks the last block. Otherwise the acknowledgement fetches
            // the next frame, and an empty result also ends the read.
            if (reply[2] == 64 || (reply = this.sendAndReadStatus(acknowledge)).length == 0) {
                try {
                    // The closing acknowledgement is written without waiting for a reply.
                    usbPrinter.sendCommand(acknowledge);
                }
                catch (DeviceException ex) {
                    if (ex.getErrorCode() == 1009) {
                        throw new PrinterException2(108, "The device can not perform the requested operation");
                    }
                    if (ex.getErrorCode() == 1010) {
                        throw new PrinterException2(112, "The device can not perform the requested operation");
                    }
                    throw new PrinterException2(111, "The device can not perform the requested operation");
                }
                return byteBuilder.toByteArray().clone();
            }
        }
        // Reached only when a frame does not start with 55, 114.
        throw new PrinterException2(106);
    }

    /**
     * Returns 0 when neither side rotation is supported. Otherwise it returns floor((total − (size
     * − adjust)) / unit); for 576, 24, 24 and 30 that is floor(576 / 30) = 19.
     */
    public final int computeLineCount(final int total, final int size, final int adjust, final int unit) {
        return (!this.rotateLeftSupported && !this.rotateRightSupported) ? 0 : ((int)Math.floor((total - (size - adjust)) / Float.valueOf(unit).floatValue()));
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onInitialize() {
    }

    /**
     * Changes the unit mode and converts every stored size so that it describes the same physical
     * length. Values outside 1 to 4, or the current mode, leave everything unchanged.
     */
    public final synchronized void setScaleFactor(final int mode) {
        switch (mode) {
            case 1:
            case 2:
            case 3:
            case 4: {
                if (mode != this.scaleFactor) {
                    this.lineWidth = this.toDots(this.scaleFactor, mode, this.lineWidth);
                    this.charHeight = this.roundToDots(this.scaleFactor, mode, this.charHeight);
                    this.lineSpacing = this.toDots(this.scaleFactor, mode, this.lineSpacing);
                    this.pageSize[0] = this.toDots(this.scaleFactor, mode, this.pageSize[0]);
                    this.pageSize[1] = this.roundToDots(this.scaleFactor, mode, this.pageSize[1]);
                    this.printWindow[0] = this.toDots(this.scaleFactor, mode, this.printWindow[0]);
                    this.printWindow[1] = this.roundToDots(this.scaleFactor, mode, this.printWindow[1]);
                    this.printWindow[2] = this.toDots(this.scaleFactor, mode, this.printWindow[2]);
                    this.printWindow[3] = this.roundToDots(this.scaleFactor, mode, this.printWindow[3]);
                    this.horizontalOffset = this.toDots(this.scaleFactor, mode, this.horizontalOffset);
                    this.density = this.roundToDots(this.scaleFactor, mode, this.density);
                    // Recorded last; the conversions above depend on the old value.
                    this.scaleFactor = mode;
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Accumulates estimated time so one later write, such as a transaction flush, waits long
     * enough for all the data.
     */
    public final void addPrintDelay(final int kind, final int amount) {
        this.printDelay += this.settings.measure(kind, amount);
    }

    /**
     * Opens the device through ConnectionRegistry, retrying until it succeeds or the timeout runs
     * out, and keeps the resulting UsbPrinter. On giving up, it throws the error of the last
     * attempt.
     */
    protected final void connectDevice(final int timeout, final int type, final String name, final int portSetting, final Context context, final UsbDevice usbDevice) {
        try {
            // A timeout of -1 uses 10000 ms as the first per-attempt budget, and the loop then
            // ends only on success.
            int remaining = (timeout == -1) ? 10000 : timeout;
            this.portType = type;
            this.deviceName = name;
            PrinterException2 error = null;
            final long currentTimeMillis = System.currentTimeMillis();
            boolean connected;
            while (true) {
                try {
                    // Success ends the loop immediately.
                    usbPrinter = (UsbPrinter)ConnectionRegistry.getInstance().openConnection(this.portType, this.deviceName, portSetting, context, usbDevice, remaining);
                    connected = true;
                    break;
                }
                catch (DeviceException ex) {
                    // 1002 (exclusive access) becomes 112; 1009 and every other device code become
                    // 106 with detail 60002.
                    switch (ex.getErrorCode()) {
                        case 1002: {
                            error = new PrinterException2(112, "The physical device can not be claimed for exclusive access.");
                            break;
                        }
                        case 1009: {
                            error = new PrinterException2(106, 60002, "The physical device can not be claimed for exclusive access.");
                            break;
                        }
                        default: {
                            error = new PrinterException2(106, 60002, "The physical device can not be claimed for exclusive access.");
                            break;
                        }
                    }
                    // Waits 200 ms after a device error and 100 ms after any other exception
                    // before retrying.
                    try {
                        Thread.sleep(200L);
                    }
                    catch (InterruptedException ex2) {}
                }
                catch (Exception ex3) {
                    error = new PrinterException2(106, ex3.getMessage());
                    try {
                        Thread.sleep(100L);
                    }
                    catch (InterruptedException ex4) {}
                }
                // Reduces the budget passed to the next openConnection call.
                remaining -= (int)(System.currentTimeMillis() - currentTimeMillis);
                // The give-up check uses total elapsed time; with timeout 0 exactly one attempt is
                // made.
                if (System.currentTimeMillis() - currentTimeMillis >= timeout && timeout != -1) {
                    connected = false;
                    break;
                }
            }
            if (!connected) {
                throw error;
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Stores or deletes logo number (1 to 20) according to logoStorageMode. An empty fileName
     * deletes the logo; otherwise the image is decoded and stored. Mode 8 selects compressed data
     * and needs compressionSupported. Errors other than PrinterException2 become 111.
     */
    public final synchronized void uploadBitmap(final int number, final String fileName, final int width, final int mode, final boolean halftone) {
        try {
            int total = 0;
            boolean compressed;
            if (mode == 8) {
                if (!this.compressionSupported) {
                    throw new PrinterException2(106);
                }
                compressed = true;
            }
            else {
                compressed = false;
            }
            // Only slots 1 to 20 are accepted, before any file access.
            if (number <= 0 || number > 20) {
                throw new PrinterException2(106, "Bitmap number is invalid.");
            }
            try {
                // An empty non-null name means delete. A null name falls through to
                // createBitmapJob, which rejects it with 106.
                if (fileName != null && fileName.length() == 0) {
                    // Host storage drops the registered job, storage mode 2 deletes the key in
                    // printer memory, and any other storage mode rejects deletion.
                    switch (this.logoStorageMode) {
                        case 0: {
                            this.settings.unregisterHandler(number);
                            break;
                        }
                        case 2: {
                            this.deleteStoredBitmap(number);
                            break;
                        }
                        default: {
                            throw new PrinterException2(106, "Delete is not supported.");
                        }
                    }
                }
                else {
                    // Uses alignment -1 because stored logos carry no placement.
                    final BitmapJob bitmapJob = this.createBitmapJob(fileName, width, -1, halftone, compressed);
                    if (this.logoStorageMode == 0) {
                        // Host-stored limits: uncompressed at most 8184 × 2303 pixels, compressed
                        // at most 8192 × 26208.
                        if ((!compressed && (bitmapJob.widthPixels > 8184 || bitmapJob.heightPixels > 2303)) || (compressed && (bitmapJob.widthPixels > 8192 || bitmapJob.heightPixels > 26208))) {
                            throw new PrinterException2(114, 206, "Bitmap size is too big.");
                        }
                        this.settings.registerHandler(number, bitmapJob);
                    }
                    else {
                        // Storage mode 1 resends slots 1 to number together, so every lower slot
                        // must already hold a job.
                        if (this.logoStorageMode == 1) {
                            final int widthPixels = bitmapJob.widthPixels;
                            final int heightPixels = bitmapJob.heightPixels;
                            // The height limit here is 2304, one more than the host-stored limit.
                            if (widthPixels > 8184 || heightPixels > 2304) {
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            bitmapJob.bitmap.getPackedBits();
                            // The new job is registered after a 500 ms pause so it can be read
                            // back as slot number in the loop below.
                            Thread.sleep(500L);
                            this.settings.registerHandler(number, bitmapJob);
                            final ByteBuilder byteBuilder = new ByteBuilder();
                            byteBuilder.addBytes(new byte[] { 27, 123, 0 });
                            byteBuilder.addBytes(new byte[] { 28, 113, (byte)number });
                            // Each slot adds 4 size bytes and its packed bits. A width of 300
                            // pixels gives (300+7)/8 = 38 bytes, sent as low 38 and high 0.
                            for (int i = 0; i < number; ++i) {
                                int widthLow;
                                int widthHigh;
                                int heightLow;
                                int heightHigh;
                                byte[] packedBits;
                                int size;
                                try {
                                    // Handler keys are 1-based; a missing slot makes the reads
                                    // below fail, which unregisters number and reports 106.
                                    final BitmapJob stored = (BitmapJob)this.settings.handlers.get(i + 1);
                                    final int widthBytes = (stored.widthPixels + 7) / 8;
                                    final int heightBytes = (stored.heightPixels + 7) / 8;
                                    widthLow = widthBytes % 256;
                                    widthHigh = widthBytes / 256;
                                    heightLow = heightBytes % 256;
                                    heightHigh = heightBytes / 256;
                                    packedBits = stored.bitmap.getPackedBits();
                                    size = packedBits.length;
                                    // Block rounding, e.g. 2500 bytes gives (2500+1019)/1020 = 3
                                    // blocks, and 3 << 10 = 3072 counted.
                                    if (this.nvMemoryMode == 0) {
                                        size = (size + 1019) / 1020 << 10;
                                    }
                                }
                                catch (Exception ex) {
                                    this.settings.unregisterHandler(number);
                                    throw new PrinterException2(106, "Bitmap number is invalid.");
                                }
                                // The total covers all slots up to number; the batch is refused
                                // when it reaches maxBitmapMemory.
                                total += size;
                                byteBuilder.addByte((byte)widthLow);
                                byteBuilder.addByte((byte)widthHigh);
                                byteBuilder.addByte((byte)heightLow);
                                byteBuilder.addByte((byte)heightHigh);
                                byteBuilder.addBytes(packedBits);
                            }
                            // On overflow, the new job is removed again so the registry matches
                            // what the printer holds.
                            if (total >= this.maxBitmapMemory) {
                                this.settings.unregisterHandler(number);
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            byteBuilder.addBytes(EscPosCommands.enableAutoStatus());
                            // Uses the 60-second wait, and pauses another 500 ms afterwards before
                            // returning.
                            this.sendWithTimeout(byteBuilder.toByteArray());
                            Thread.sleep(500L);
                            return;
                        }
                        // For any other storage mode the image goes to printer memory under a
                        // two-digit key.
                        final ByteBuilder byteBuilder2 = new ByteBuilder();
                        if (!compressed) {
                            final byte[] header = {};
                            final ByteBuilder byteBuilder3 = new ByteBuilder();
                            // The key digits are the tens and ones of number ORed with 0x30; 7
                            // gives 0x30, 0x37.
                            final byte[] code = { (byte)(number / 10 | 0x30), (byte)(number % 10 | 0x30) };
                            byteBuilder3.addBytes(new byte[] {});
                            byteBuilder3.addBytes(new byte[] { code[0], code[1], 1 });
                            final int widthPixels = bitmapJob.widthPixels;
                            final int heightPixels = bitmapJob.heightPixels;
                            // Row width is rounded up to a multiple of 32 bits: 300 pixels gives
                            // (331/32) = 10 words, × 4 bytes × 8 = 320 bits.
                            final int rowBits = (widthPixels + 31) / 32 << 2 << 3;
                            byteBuilder3.addBytes(new byte[] { (byte)(rowBits % 256), (byte)(rowBits / 256), (byte)(heightPixels % 256), (byte)(heightPixels / 256) });
                            byteBuilder3.addBytes(new byte[] {});
                            byteBuilder3.addBytes(bitmapJob.bitmap.getBits());
                            // The record is checked against maxBitmapMemory, an 8192-bit row and
                            // 2304 rows before the printer is touched.
                            if (byteBuilder3.length > this.maxBitmapMemory || rowBits > 8192 || heightPixels > 2304) {
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            // The old logo is deleted before free memory is read, so its space
                            // counts as available.
                            this.deleteStoredBitmap(number);
                            if (byteBuilder3.length > this.readFreeMemory()) {
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            byteBuilder2.addBytes(header);
                            // The record length is prefixed as 4 bytes, least significant first.
                            byteBuilder2.addBytes(new byte[] { (byte)byteBuilder3.length, (byte)(byteBuilder3.length >> 8), (byte)(byteBuilder3.length >> 16), (byte)(byteBuilder3.length >> 24) });
                            byteBuilder2.addBytes(byteBuilder3.toByteArray());
                        }
                        else {
                            byte[] frame = null;
                            if (bitmapJob.encoder != null) {
                                // Compressed frames above 393216 bytes fail with 206 before the
                                // maxBitmapMemory check.
                                frame = bitmapJob.encoder.encodeFrame(number, true);
                                if (frame.length > 393216) {
                                    throw new PrinterException2(206, (byte)0);
                                }
                            }
                            if (frame.length > this.maxBitmapMemory) {
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            // Same delete-then-measure order as the uncompressed branch.
                            this.deleteStoredBitmap(number);
                            if (frame.length > this.readFreeMemory()) {
                                throw new PrinterException2(114, 206, "Bitmap size is too big.");
                            }
                            byteBuilder2.addBytes(frame);
                        }
                        // A single 60-second write sends the frame with its header.
                        this.sendWithTimeout(byteBuilder2.toByteArray());
                    }
                }
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex2) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Prints an in-memory Bitmap. Mode 8 needs compressionSupported and selects compressed
     * encoding; other modes go uncompressed, and sendBitmap chooses the builder by mode.
     */
    public final void printBitmap(final Bitmap bitmap, final int width, final int alignment, final int mode, final boolean halftone) throws PrinterException2 {
        try {
            boolean compressed = false;
            if (mode == 8) {
                if (!this.compressionSupported) {
                    throw new PrinterException2(106);
                }
                compressed = true;
            }
            try {
                this.sendBitmap(this.createBitmapJob(bitmap, width, alignment, halftone, compressed), mode);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Single output point for direct writes: it copies the data to the dump callback when enabled,
     * then sends it and waits for the status reply.
     */
    protected final void writeBytes(final Object source, final byte[] data) {
        try {
            if (this.dumpEnabled && this.callback != null) {
                this.callback.writeDump(data);
            }
            this.sendBytes(data, true);
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Sets the print window from "left,top,width,height" in current units. It requires
     * connectionState 2, exactly four values, and both corners inside pageSize. Parts after the
     * fourth are ignored, and a non-numeric part makes parseInt throw NumberFormatException.
     */
    public final void setPrintWindow(final String area) throws PrinterException2 {
        final int[] values = new int[4];
        boolean valid;
        if (this.connectionState == 2) {
            final String[] split = area.split(",");
            final int length = split.length;
            int count = 0;
            for (int i = 0; i < length; ++i) {
                values[count] = Integer.parseInt(split[i]);
                // Stops after four values so extra parts cannot overflow the array.
                if (++count >= 4) {
                    break;
                }
            }
            if (count == 4) {
                final int left = values[0];
                final int top = values[1];
                // The top-left corner must lie within 0..pageSize in both directions.
                valid = left >= 0 && this.pageSize[0] >= left && top >= 0 && this.pageSize[1] >= top;
                final int right = left + values[2];
                final int bottom = top + values[3];
                // The far corner must also fit. With pageSize 576,936, "0,0,576,100" passes, while
                // "100,0,500,10" reaches 600 and fails.
                if (right < 0 || this.pageSize[0] < right || bottom < 0 || this.pageSize[1] < bottom) {
                    valid = false;
                }
            }
            else {
                valid = false;
            }
        }
        else {
            valid = false;
        }
        if (!valid) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        // The window is stored only after validation; sendPrintWindow turns it into a command.
        this.printWindow[0] = values[0];
        this.printWindow[1] = values[1];
        this.printWindow[2] = values[2];
        this.printWindow[3] = values[3];
        new StringBuilder(String.valueOf(this.printWindow[0])).append(",").append(this.printWindow[1]).append(",").append(this.printWindow[2]).append(",").append(this.printWindow[3]);
    }

    /**
     * Stores the PDF417 level and prints symbology 204 with height 1, the given width and text
     * position -11.
     */
    public final void printPdf417(final String data, final int width, final int level, final int alignment) {
        try {
            this.pdf417Level = level;
            try {
                this.printBarcode(data, 204, 1, width, alignment, -11);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Stores the symbol size and prints with height and width 1, which only pass printBarcode's
     * checks. For 133, 134 and 137 the real size comes from symbolWidth and symbolHeight.
     */
    public final void printSizedBarcode(final String data, final int symbology, final int symbolWidth, final int symbolHeight, final int alignment) {
        try {
            this.symbolWidth = symbolWidth;
            this.symbolHeight = symbolHeight;
            try {
                this.printBarcode(data, symbology, 1, 1, alignment, -11);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Validates a barcode request, builds its symbol bytes with BarcodeEncoder and routes the
     * result like bitmaps do: to the page builder in layoutMode 1, to a direct or transaction
     * write, or to the rotated queue when barcodeRotation is 257 or 258.
     */
    public final void printBarcode(final String data, final int symbology, final int height, final int width, final int alignment, final int textPosition) throws PrinterException2 {
        if (!this.barcodeSupported) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        if (data == null) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        StringTokenizer stringTokenizer = new StringTokenizer("");
        // Listed codes and 502 to 505 are checked against supportedSymbologies; every other code
        // fails with "Symbology not supported".
        switch (symbology) {
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
            case 118:
            case 119:
            case 120:
            case 121:
            case 122:
            case 123:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 201:
            case 202:
            case 204:
            case 501: {
                stringTokenizer = new StringTokenizer(this.supportedSymbologies, ",");
                break;
            }
            default: {
                if (symbology <= 501 || symbology > 505) {
                    throw new PrinterException2(106, "Symbology not supported");
                }
                stringTokenizer = new StringTokenizer(this.supportedSymbologies, ",");
                break;
            }
        }
        boolean supported;
        while (true) {
            // Each comma-separated token is compared with a one-character string whose character
            // code equals the symbology number, so the list holds characters, not decimal text.
            final String token = (String)stringTokenizer.nextElement();
            if (token.equals(new String(new char[] { (char)symbology }))) {
                supported = true;
                break;
            }
            if (!stringTokenizer.hasMoreElements()) {
                supported = false;
                break;
            }
        }
        if (!supported) {
            throw new PrinterException2(106, "Symbology not supported");
        }
        if (height <= 0) {
            throw new PrinterException2(106, "Barcode Height is Invalid");
        }
        if (width <= 0) {
            throw new PrinterException2(106, "Barcode Width is Invalid");
        }
        // Rejects any alignment below -3; -1 to -3 are named positions and non-negative values are
        // offsets.
        if (alignment < 0 && (alignment >= 0 || alignment < -3)) {
            throw new PrinterException2(106, "Barcode Alignment is Invalid");
        }
        // Leading and trailing spaces are dropped before encoding.
        String text = data.trim();
        // Height, width, alignment, line width and character height are converted to dots once
        // here for the builders below.
        final int heightDots = this.toDotsLength(height);
        final int widthDots = this.toDotsWidth(width);
        final int alignmentDots = (alignment < 0) ? alignment : this.toDotsWidth(alignment);
        final int lineWidthDots = this.toDotsWidth(this.lineWidth);
        final int charHeightDots = this.toDotsLength(this.charHeight);
        // Symbology 110 rejects empty text and may prepend a subset prefix chosen by
        // code128Subset.
        if (symbology == 110) {
            if (text.length() == 0) {
                throw new PrinterException2(106, "Not all characters in data are supported by symbology.");
            }
            if (!text.startsWith("") && !text.startsWith("") && !text.startsWith("")) {
                String prefix = new String("");
                switch (this.code128Subset) {
                    case 0: {
                        prefix = "";
                        break;
                    }
                    case 1: {
                        prefix = "";
                        break;
                    }
                    case 2: {
                        prefix = "";
                        break;
                    }
                    default: {
                        break;
                    }
                }
                text = new StringBuilder(String.valueOf(prefix)).append(text).toString();
            }
        }
        final BarcodeEncoder barcodeEncoder = new BarcodeEncoder(usbPrinter, this.extendedMode);
        final ByteBuilder byteBuilder = new ByteBuilder();
        // Text that is empty after trimming is rejected for every symbology.
        if (text.length() == 0) {
            throw new PrinterException2(106, "Not all characters in data are supported by symbology.");
        }
        byteBuilder.addBytes(new byte[] { 27, 74, 0 });
        byteBuilder.addBytes(EscPosCommands.doubleStrikeOn());
        byteBuilder.addBytes(EscPosCommands.setUnderline0());
        int hriPosition;
        // Text position -12 becomes 1, -13 becomes 2, and everything else 0.
        if (textPosition == -12) {
            hriPosition = 1;
        }
        else if (textPosition == -13) {
            hriPosition = 2;
        }
        else {
            hriPosition = 0;
        }
        // -1, -2 and -3 select left, centre and right; a non-negative value becomes the left
        // margin in dots.
        if (alignment == -1) {
            byteBuilder.addBytes(EscPosCommands.alignLeft());
        }
        else if (alignment == -2) {
            byteBuilder.addBytes(EscPosCommands.alignCenter());
        }
        else if (alignment == -3) {
            byteBuilder.addBytes(EscPosCommands.alignRight());
        }
        else if (alignment >= 0) {
            byteBuilder.addBytes(EscPosCommands.setLeftMargin(alignmentDots));
        }
        byte[] barcodeData;
        // 204 (PDF417) and 201 (QR) encode the text in charsetName and use the stored level, model
        // and correction values.
        if (symbology == 204) {
            barcodeData = null;
            try {
                barcodeData = BarcodeEncoder.buildPdf417Command(text.getBytes(this.charsetName), text.getBytes(this.charsetName).length, widthDots, this.pdf417Level);
            }
            catch (UnsupportedEncodingException ex) {}
        }
        else if (symbology == 201) {
            barcodeData = null;
            try {
                barcodeData = BarcodeEncoder.buildQrCommand(text.getBytes(this.charsetName), text.getBytes(this.charsetName).length, this.qrModel, this.qrErrorCorrection, widthDots, height, this.qrMode);
            }
            catch (UnsupportedEncodingException ex2) {}
        }
        else if (symbology != 133 && symbology != 134 && symbology != 137) {
            // All remaining symbologies except 133, 134 and 137 use height, module width, text
            // position and the current fontType.
            barcodeData = barcodeEncoder.buildBarcodeCommand(text, symbology, heightDots, widthDots, hriPosition, this.fontType);
        }
        else {
            // 133, 134 and 137 take their size from symbolWidth and symbolHeight instead of height
            // and width.
            barcodeData = barcodeEncoder.buildSymbolCommand(text, symbology, this.toDotsWidth(this.symbolWidth), this.toDotsWidth(this.symbolHeight));
        }
        // In page mode the centre and right alignments become -1 before PageCommandBuilder places
        // the data.
        if (this.layoutMode == 1) {
            final PageCommandBuilder pageCommandBuilder = new PageCommandBuilder(this.settings.commands, usbPrinter, this.extendedMode);
            pageCommandBuilder.configure(this.scaleFactor, 1, this.supportedSymbologies, this.settings, this.charsetName);
            pageCommandBuilder.setModel(this);
            final int pageAlignment = (alignment != -2 && alignment != -3) ? alignment : -1;
            final byte[] pageData = pageCommandBuilder.printImageData(barcodeData, height, barcodeEncoder.getRows(), pageAlignment, textPosition);
            this.pageBuffer.add(pageData);
        }
        else if (this.barcodeRotation != 258 && this.barcodeRotation != 257) {
            // When either print or barcode rotation is a side rotation, a page area of line width
            // × barcode rows is set around the symbol and a feed follows.
            if ((this.printRotation != 1 && this.printRotation != 259) || (this.barcodeRotation != 1 && this.barcodeRotation != 259)) {
                byteBuilder.addBytes(EscPosCommands.feedLines(1));
                byteBuilder.addBytes(new byte[] {});
                byteBuilder.addBytes(new byte[] {});
                final int rows = barcodeEncoder.getRows();
                // Width and row count are sent as 16-bit little-endian values, e.g. 576 dots as
                // 64, 2.
                byteBuilder.addBytes(new byte[] { 27, 87, 0, 0, 0, 0, (byte)(lineWidthDots % 256), (byte)(lineWidthDots / 256), (byte)(rows % 256), (byte)(rows / 256) });
                if (this.printRotation == 258) {
                    byteBuilder.addBytes(new byte[] {});
                }
                if (this.printRotation == 257) {
                    byteBuilder.addBytes(new byte[] {});
                }
                // Extra feed of the barcode height minus a text line minus 3 dots, e.g. 162 − 24 −
                // 3 = 135; it is omitted when not positive.
                final int feed = heightDots - charHeightDots - 3;
                if (feed > 0) {
                    byteBuilder.addBytes(new byte[] { 27, 74, (byte)feed });
                }
            }
            else {
                // Upright output gets a feedLines value of 259 when either rotation is 259, and 1
                // otherwise.
                final int mode = (this.printRotation == 259 || this.barcodeRotation == 259) ? 259 : 1;
                byteBuilder.addBytes(EscPosCommands.feedLines(mode));
            }
            // hriPosition is 0 to 2, so % 48 leaves it unchanged. For value 1 in a side rotation,
            // the feed adds the font width and character height.
            if ((this.printRotation == 257 || this.printRotation == 258) && hriPosition % 48 == 1) {
                byteBuilder.addBytes(new byte[] { 27, 74, (byte)(parseIntList(this.fontWidths)[this.fontType] + charHeightDots) });
            }
            byteBuilder.addBytes(barcodeData);
            // Side rotations end with a feed, plus one character height when text accompanies the
            // barcode.
            if (this.printRotation == 257 || this.printRotation == 258) {
                if (hriPosition % 48 > 0) {
                    byteBuilder.addBytes(new byte[] { 27, 74, (byte)charHeightDots });
                }
                byteBuilder.addBytes(new byte[] { 27, 74, 0 });
                byteBuilder.addBytes(new byte[] {});
                byteBuilder.addBytes(new byte[] {});
            }
            byteBuilder.addBytes(EscPosCommands.alignLeft());
            byteBuilder.addBytes(EscPosCommands.setLeftMargin(0));
            // Every direct or buffered barcode ends with alignment and margin reset and auto
            // status re-enabled.
            byteBuilder.addBytes(EscPosCommands.enableAutoStatus());
            // A transaction adds a fixed delay of kind 5; a direct write replaces printDelay with
            // it.
            if (this.transactionMode) {
                this.addPrintDelay(5, 1);
                this.transactionBuffer.add(byteBuilder.toByteArray());
            }
            else {
                this.setDelay(5, 1);
                this.writeBytes(this, byteBuilder.toByteArray());
            }
        }
        else {
            final String header = String.valueOf(String.format("", symbology, height, width, textPosition));
            final String record = new StringBuilder(header).append(text).toString();
            final HashMap hashMap = new HashMap<>();
            final String lengthText = String.valueOf(String.format("", record.length()));
            hashMap.put("PrintData", new StringBuilder(lengthText).append(record).append("").toString());
            hashMap.put("RecLineSpacing", this.lineSpacing);
            // The queued record is rendered later by setRotation, using the line spacing captured
            // now.
            this.queuedPages.add(hashMap);
        }
    }

    /**
     * Stores model, error correction and mode for printBarcode to read, then prints symbology 201
     * with the given height and width.
     */
    public final void printQrCode(final String data, final int model, final int errorCorrection, final int width, final int height, final int mode, final int alignment) {
        try {
            this.qrModel = model;
            this.qrErrorCorrection = errorCorrection;
            this.qrMode = mode;
            try {
                this.printBarcode(data, 201, height, width, alignment, -11);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Prints an image file or URL; mode 8 needs compressionSupported and selects compressed
     * encoding.
     */
    public final void printBitmapFile(final String fileName, final int width, final int alignment, final int mode, final boolean halftone) throws PrinterException2 {
        try {
            boolean compressed = false;
            if (mode == 8) {
                if (!this.compressionSupported) {
                    throw new PrinterException2(106);
                }
                compressed = true;
            }
            try {
                this.sendBitmap(this.createBitmapJob(fileName, width, alignment, halftone, compressed), mode);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Prints an encoded image held in memory; mode 8 needs compressionSupported and selects
     * compressed encoding.
     */
    public final void printBitmapData(final byte[] data, final int width, final int alignment, final int mode, final boolean halftone) throws PrinterException2 {
        try {
            boolean compressed = false;
            if (mode == 8) {
                if (!this.compressionSupported) {
                    throw new PrinterException2(106);
                }
                compressed = true;
            }
            try {
                this.sendBitmap(this.createBitmapJob(data, width, alignment, halftone, compressed), mode);
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * The reply wait is timeoutMillis plus the current estimate, e.g. 8000 + 3000 = 11000 ms.
     */
    protected final void sendBytes(final byte[] data, final boolean waitForReply) {
        this.sendAndWait(data, waitForReply, this.timeoutMillis + this.printDelay);
    }

    /**
     * Builds uncompressed image output as a raster header followed by the bitmap bits.
     * followRotation also turns the image 180 degrees when the text rotation is 259, even if
     * bitmapRotation is 1.
     */
    public final byte[] buildBitmapBytes(final BitmapJob bitmapJob, final boolean followRotation) {
        try {
            final ByteBuilder byteBuilder = new ByteBuilder();
            try {
                // Same line-start feed as the other bitmap builders.
                if (!this.atLineStart) {
                    byteBuilder.addBytes(EscPosCommands.feedDots(0));
                    this.atLineStart = true;
                }
                byteBuilder.addBytes(EscPosCommands.setUpsideDown());
                byte[] bits = bitmapJob.bitmap.getBits();
                final int alignment = bitmapJob.alignment;
                final int heightFactor = this.settings.getHeightFactor();
                // Either an image rotation of 259, or followRotation with a text rotation of 259,
                // selects the flipped bits and the swapped left and right.
                if (this.bitmapRotation == 259 || (followRotation && this.rotation == 259)) {
                    bits = reverseBits(shiftBits(bits, bitmapJob.widthPixels, bitmapJob.rowStride));
                    if (alignment == -2) {
                        byteBuilder.addBytes(EscPosCommands.alignCenter());
                    }
                    else if (alignment == -1) {
                        byteBuilder.addBytes(EscPosCommands.alignRight());
                    }
                    else if (alignment == -3) {
                        byteBuilder.addBytes(EscPosCommands.alignLeft());
                    }
                    else {
                        if (alignment < 0) {
                            throw new PrinterException2(106, "Alignment is invalid or too long");
                        }
                        // Offset measured from the far edge, clamped at 0, as in
                        // buildRasterBitmap.
                        int margin = this.toDotsWidth(this.lineWidth) - heightFactor * bitmapJob.widthPixels - alignment;
                        if (margin < 0) {
                            margin = 0;
                        }
                        byteBuilder.addBytes(EscPosCommands.setLeftMargin(margin));
                    }
                }
                else if (alignment == -2) {
                    byteBuilder.addBytes(EscPosCommands.alignCenter());
                }
                else if (alignment == -1) {
                    byteBuilder.addBytes(EscPosCommands.alignLeft());
                }
                else if (alignment == -3) {
                    byteBuilder.addBytes(EscPosCommands.alignRight());
                }
                else {
                    if (alignment < 0) {
                        throw new PrinterException2(106, "Alignment is invalid or too long");
                    }
                    byteBuilder.addBytes(EscPosCommands.setLeftMargin(alignment));
                }
                byteBuilder.addBytes(EscPosCommands.feedDots(0));
                final int widthPixels = bitmapJob.widthPixels;
                final int heightPixels = bitmapJob.heightPixels;
                // Limits of 8184 × 2303 pixels apply here whatever the alignment.
                if (widthPixels > 8184 || heightPixels > 2303) {
                    throw new PrinterException2(114, 206, "Bitmap size is too big.");
                }
                // Bytes per row are rounded up to a multiple of 4: 300 pixels gives (331/32) = 10
                // words = 40 bytes. The bits must use that stride for the header to describe them
                // correctly.
                final int rowWords = (widthPixels + 31) / 32;
                // GS v 0 raster header: bytes per row and row count
                final byte[] header = { 29, 118, 48, 0, (byte)((rowWords * 4) % 256), (byte)((rowWords * 4) / 256), (byte)(heightPixels % 256), (byte)(heightPixels / 256) };
                // Header and bits are copied into one array so they are added as a single block.
                final byte[] dest = new byte[header.length + bits.length];
                int i = 0;
                int position = 0;
                while (i < header.length) {
                    dest[position] = header[i];
                    ++i;
                    ++position;
                }
                int j = 0;
                while (j < bits.length) {
                    dest[position] = bits[j];
                    ++j;
                    ++position;
                }
                byteBuilder.addBytes(dest);
                byteBuilder.addBytes(EscPosCommands.alignLeft());
                byteBuilder.addBytes(EscPosCommands.setLeftMargin(0));
            }
            catch (PrinterException2 printerException2) {
                throw printerException2;
            }
            catch (Exception ex) {
                throw new PrinterException2(114, 207, "The specifed file is either not a bitmap file, or it is an unsupported format.");
            }
            // Returns the bytes to the caller, which decides whether to send, buffer or queue
            // them.
            return byteBuilder.toByteArray();
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final int getScaleFactor() {
        return this.scaleFactor;
    }

    /**
     * Accepts a non-negative offset only while connectionState is 2; it only stores the value.
     */
    public final void setHorizontalOffset(final int offset) throws PrinterException2 {
        if (this.connectionState != 2 || offset < 0) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        this.horizontalOffset = offset;
    }

    /**
     * Sends text according to layout and rotation. In page mode it joins pageBuffer. In rotation 1
     * or 259 it is rendered by PageCommandBuilder and written or buffered. In 257 or 258 it
     * becomes a record in queuedPages.
     */
    public final void sendText(final String text) throws PrinterException2 {
        try {
            final int defaultMode = 1;
            if (text == null) {
                throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
            }
            // Set before the branches, so the checks of textQueued below see true.
            this.textQueued = true;
            if (this.layoutMode == 1) {
                final PageCommandBuilder pageCommandBuilder = new PageCommandBuilder(this.settings.commands, usbPrinter, this.extendedMode);
                pageCommandBuilder.configure(this.scaleFactor, 1, this.supportedSymbologies, this.settings, this.charsetName);
                pageCommandBuilder.setModel(this);
                this.pageBuffer.add(pageCommandBuilder.printPage(text));
            }
            else if (this.rotation != 258 && this.rotation != 257) {
                if (text == null) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                // Empty text is rejected only on the direct path; page mode and the rotated queue
                // accept it.
                if (text.length() <= 0) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                final PageCommandBuilder pageCommandBuilder = new PageCommandBuilder(this.settings.commands, usbPrinter, this.extendedMode);
                // textQueued is true here, so the builder is configured with the current rotation.
                final int mode = this.textQueued ? this.rotation : defaultMode;
                pageCommandBuilder.configure(this.scaleFactor, mode, this.supportedSymbologies, this.settings, this.charsetName);
                pageCommandBuilder.setModel(this);
                final byte[] printText = pageCommandBuilder.printText(text, this.atLineStart);
                // In a transaction the text is buffered and its estimated time added; textQueued
                // is cleared for the next call.
                if (this.transactionMode && this.textQueued) {
                    this.textQueued = false;
                    this.transactionBuffer.add(printText);
                    this.printDelay += pageCommandBuilder.getEstimatedTime();
                }
                else {
                    // A direct write replaces the estimate, so the wait matches this text's print
                    // time.
                    this.printDelay = pageCommandBuilder.getEstimatedTime();
                    this.writeBytes(this, printText);
                }
                // Records whether the text ended mid-line, so the next bitmap knows to feed first.
                this.atLineStart = pageCommandBuilder.isAtLineStart();
            }
            else {
                final byte[] prefix = {};
                final String record = new String(prefix).concat(text);
                final HashMap hashMap = new HashMap<>();
                hashMap.put("PrintData", record);
                hashMap.put("RecLineSpacing", this.lineSpacing);
                // The record keeps the line spacing in effect now for setRotation's later
                // rendering.
                this.queuedPages.add(hashMap);
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Returns "width,height" in current units while open, and an empty string otherwise.
     */
    public String getPageSize() {
        if (this.connectionState == 2) {
            final StringBuilder sb = new StringBuilder(String.valueOf(this.pageSize[0]));
            sb.append(",");
            sb.append(this.pageSize[1]);
            return sb.toString();
        }
        return "";
    }

    /**
     * Accepts 1 to 4 copies only while connectionState is 2; anything else fails with 106.
     */
    public final void setCopyCount(final int count) throws PrinterException2 {
        boolean valid = false;
        if (this.connectionState == 2) {
            switch (count) {
                case 1:
                case 2:
                case 3:
                case 4: {
                    valid = true;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        if (!valid) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        this.copyCount = count;
    }

    /**
     * Returns the value open() set: 10, or 15 when logoStorageMode is 0.
     */
    public final int getPrinterStyle() {
        return this.pageModeCapabilities;
    }

    /**
     * Accepts a non-negative density only while connectionState is 2; it only stores the value.
     */
    public final void setDensity(final int value) throws PrinterException2 {
        if (this.connectionState != 2 || value < 0) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        this.density = value;
    }

    public final int getHorizontalOffset() {
        return this.horizontalOffset;
    }

    /**
     * Applies font index from the parsed font lists. The index must exist in every list, or array
     * indexing throws.
     */
    public final synchronized void selectFont(final int index) {
        parseIntList(this.fontList);
        final int[] heights = parseIntList(this.fontHeights);
        final int[] widths = parseIntList(this.fontWidths);
        final int[] types = parseIntList(this.fontTypes);
        final int[] attributes = parseIntList(this.fontAttributes);
        // Type and attribute come straight from the lists; heights are in mode 1 and converted to
        // the current mode.
        this.fontType = types[index];
        this.charHeight = this.roundToDots(1, this.scaleFactor, heights[index]);
        // Line spacing is raised to at least the character height so lines do not overlap.
        if (this.charHeight > this.lineSpacing) {
            this.lineSpacing = this.charHeight;
        }
        this.fontAttribute = attributes[index];
        final int spacingDots = this.toDotsLength(this.lineSpacing);
        final int widthDots = this.toDotsWidth(this.lineWidth);
        final int charHeightDots = this.toDotsLength(this.charHeight);
        // Derived from line spacing in dots: 30 dots gives round(102/30) = 3.
        this.lineFactor = calculateScaleFactor(spacingDots);
        // Characters per line: printableLength divided by the font width, e.g. 936 / 12 = 78.
        this.charsPerLine = this.computeFontScale(widths[index]);
        this.computeLineCount(widthDots, heights[0], charHeightDots, spacingDots);
    }

    /**
     * Returns the window as four comma-separated values while open, and an empty string otherwise.
     */
    public final String getPrintWindow() {
        if (this.connectionState == 2) {
            final StringBuilder sb = new StringBuilder(String.valueOf(this.printWindow[0]));
            sb.append(",");
            sb.append(this.printWindow[1]);
            sb.append(",");
            sb.append(this.printWindow[2]);
            sb.append(",");
            sb.append(this.printWindow[3]);
            return sb.toString();
        }
        return "";
    }

    /**
     * Sets line spacing in current units. Zero or negative is rejected; spacing above 255 dots is
     * clamped to 255 dots; spacing below the character height is raised to it. lineFactor is then
     * recomputed.
     */
    public final synchronized void setLineSpacing(final int spacing) throws PrinterException2 {
        if (spacing <= 0) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        // The limit is checked in dots, and the clamp converts 255 dots back to the current unit
        // mode.
        if (this.toDotsLength(spacing) > 255) {
            this.lineSpacing = this.roundToDots(1, this.scaleFactor, 255);
        }
        else if (this.charHeight > spacing) {
            this.lineSpacing = this.charHeight;
        }
        else {
            this.lineSpacing = spacing;
        }
        // Recomputes the derived factor with the final spacing; 34 dots gives round(3.0) = 3.
        final int spacingDots = this.toDotsLength(this.lineSpacing);
        final int widthDots = this.toDotsWidth(this.lineWidth);
        final int charHeightDots = this.toDotsLength(this.charHeight);
        final int[] heights = parseIntList(this.fontHeights);
        this.lineFactor = calculateScaleFactor(spacingDots);
        this.computeLineCount(widthDots, heights[0], charHeightDots, spacingDots);
    }

    public final int getCopyCount() {
        return this.copyCount;
    }

    /**
     * Cuts through sendText, so the command follows page, transaction and direct routing.
     * Percentage 0 means 100, and values outside 0 to 100 are rejected.
     */
    public final void cutPaper(int percentage) throws PrinterException2 {
        if (!this.cutSupported) {
            throw new PrinterException2(106, "The receipt printer does not have paper cutting ability");
        }
        if (percentage == 0) {
            percentage = 100;
        }
        if (percentage < 0 || percentage > 100) {
            throw new PrinterException2(106, "The invalid percentage was specified");
        }
        // With base rotations 1, 257, 258 and 259, the mask test matches only 259, so under side
        // rotations nothing is sent and no error is raised.
        if (this.rotation == 1 || (this.rotation & 0x103) == 259) {
            this.sendText("" + percentage + "");
        }
    }

    public final int getConnectionState() {
        return this.connectionState;
    }

    /**
     * Mode 2 needs bit 0x2 of feedCapabilities; mode 8 is accepted unconditionally; any other mode
     * fails with 106.
     */
    public final void formFeed(final int mode) throws PrinterException2 {
        byte[] command;
        switch (mode) {
            case 2: {
                if ((this.feedCapabilities & 0x2) != 0x2) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                command = new byte[] { 29, 12 };
                break;
            }
            case 8: {
                command = new byte[] { 12 };
                break;
            }
            default: {
                throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
            }
        }
        // In a transaction the command joins the batch with a fixed delay of kind 10.
        if (this.transactionMode) {
            this.transactionBuffer.add(command);
            this.addPrintDelay(10, 1);
        }
        else {
            this.writeBytes(this, command);
        }
    }

    /**
     * Marks the connection open and resets the page properties: no offset, density or window, one
     * copy, and a page of line width × printable length.
     */
    public final void open() {
        this.connectionState = 2;
        // 10 is the base capability value; storage mode 0 ORs in 0x5, giving 15.
        this.pageModeCapabilities = 10;
        this.density = 0;
        this.horizontalOffset = 0;
        this.copyCount = 1;
        this.pageSize[0] = this.lineWidth;
        // Printable length is stored in mode 1 and converted to the current mode; in mode 1 it
        // stays 936.
        this.pageSize[1] = this.toDots(1, this.scaleFactor, this.printableLength);
        this.printWindow[0] = 0;
        this.printWindow[1] = 0;
        this.printWindow[2] = 0;
        this.printWindow[3] = 0;
        if (this.logoStorageMode == 0) {
            this.pageModeCapabilities |= 0x5;
        }
    }

    /**
     * Switches between direct and page layout. It requires page mode support, connectionState 2
     * and rotation 1, and asking for the current mode does nothing.
     */
    public final void setLayoutMode(final int mode) throws PrinterException2 {
        if (!this.pageModeSupported) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        if (this.connectionState != 2 || this.rotation != 1) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        if (mode == this.layoutMode) {
            return;
        }
        switch (mode) {
            // Mode 1 starts collecting into a new empty page buffer.
            case 1: {
                this.layoutMode = mode;
                this.pageBuffer = new Vector<>();
                return;
            }
            // Mode 2 is allowed only while in page mode. It flushes the collected pages but stays
            // in layout 1 with the buffer unchanged.
            case 2: {
                if (this.layoutMode != 1) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                this.flushPageBuffer();
                return;
            }
            // Mode 3 flushes the pages before leaving page mode; mode 4 leaves without printing
            // them.
            case 3: {
                this.flushPageBuffer();
                break;
            }
            case 4: {
                break;
            }
            default: {
                return;
            }
        }
        // Mode 4 while already in direct mode fails with 106.
        if (this.layoutMode == 3) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        // The page buffer is emptied and direct mode restored.
        this.pageBuffer.removeAllElements();
        this.layoutMode = 3;
    }

    public final int getDensity() {
        return this.density;
    }

    /**
     * Mode 11 starts a transaction and mode 12 ends it; any other mode fails with 106.
     */
    public final void setBufferMode(final int mode) {
        try {
            if (mode != 11 && mode != 12) {
                throw new PrinterException2(106);
            }
            try {
                if (mode == 11) {
                    // A repeated 11 keeps the data already buffered instead of starting over.
                    if (!this.transactionMode) {
                        this.transactionMode = true;
                        this.transactionBuffer = new Vector<>();
                    }
                }
                else if (mode == 12) {
                    // Mode 12 joins all buffered arrays into one write, so the printer receives
                    // the batch at once and the wait includes the accumulated printDelay.
                    final int size = this.transactionBuffer.size();
                    if (size > 0) {
                        final ByteBuilder byteBuilder = new ByteBuilder();
                        for (int i = 0; i < size; ++i) {
                            byteBuilder.addBytes((byte[])this.transactionBuffer.elementAt(i));
                        }
                        this.writeBytes(this, byteBuilder.toByteArray());
                    }
                    // Buffering is switched off and the estimate cleared even when nothing was
                    // buffered.
                    this.transactionMode = false;
                    this.transactionBuffer.removeAllElements();
                    this.printDelay = 0L;
                }
            }
            catch (Exception ex) {
                if (ex instanceof PrinterException2) {
                    throw (PrinterException2) ex;
                }
                throw new PrinterException2(111, "The device can not perform the requested operation");
            }
        }
        catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final int getLineSpacing() {
        return this.lineSpacing;
    }

    /**
     * Changes the print rotation. Output queued under the old rotation is rendered before the new
     * one is stored.
     */
    public final void setRotation(final int value) throws PrinterException2 {
        final int previousRotation = this.rotation;
        // The low 12 bits select the rotation; bit 0x1000 extends it to barcodes and bit 0x2000 to
        // bitmaps. For example, 0x1102 gives base 258 with barcodes rotated and bitmaps not.
        final int baseRotation = value & 0xFFF;
        switch (baseRotation) {
            case 1:
            case 259: {
                break;
            }
            case 257: {
                if (!this.rotateRightSupported) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                break;
            }
            case 258: {
                if (!this.rotateLeftSupported) {
                    throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
                }
                break;
            }
            default: {
                throw new PrinterException2(106, "Invalid value specified for rotation");
            }
        }
        // Without its flag bit, barcode or bitmap rotation falls back to 1.
        final int newBarcodeRotation = ((value & 0x1000) != 0x0) ? baseRotation : 1;
        final int newBitmapRotation = ((value & 0x2000) != 0x0) ? baseRotation : 1;
        // Switching to 1 or 259 from another rotation mid-line sets resetRequired and treats the
        // line as ended.
        if ((baseRotation == 1 || baseRotation == 259) && baseRotation != this.rotation && !this.atLineStart) {
            this.resetRequired = true;
            this.atLineStart = true;
        }
        // Queued records are rendered with the old rotation, since this.rotation has not been
        // updated yet.
        if (this.queuedPages.size() > 0) {
            final PageCommandBuilder pageCommandBuilder = new PageCommandBuilder(this.settings.commands, usbPrinter, this.extendedMode);
            pageCommandBuilder.configure(this.scaleFactor, this.rotation, this.supportedSymbologies, this.settings, this.charsetName);
            pageCommandBuilder.setModel(this);
            final byte[] printPages = pageCommandBuilder.printPages(this.queuedPages, previousRotation);
            if (this.transactionMode) {
                this.transactionBuffer.add(printPages);
            }
            else {
                this.writeBytes(this, printPages);
            }
            this.queuedPages.clear();
            this.queuedPages = new ArrayList<>();
            // The handler keys used by queued images are freed, so numbering restarts at 900.
            this.settings.codeLimit = 900;
        }
        // Stored last so rendering the queue above still saw the old values.
        this.rotation = baseRotation;
        this.barcodeRotation = newBarcodeRotation;
        this.bitmapRotation = newBitmapRotation;
    }

    public int getLeftMargin() {
        return this.lineWidth;
    }

    /**
     * Converts a height from the current unit mode to mode 1.
     */
    protected final int toDotsLength(final int value) {
        return this.settings.scaleHeight(this.scaleFactor, 1, value);
    }

    /**
     * Integer division happens before rounding: 936 / 11 gives 85. It returns 0 without either
     * side rotation, and a font width of 0 throws ArithmeticException.
     */
    public final int computeFontScale(final int fontWidth) {
        return (!this.rotateLeftSupported && !this.rotateRightSupported) ? 0 : Math.round(this.printableLength / fontWidth);
    }

    /**
     * Checks the link in three exchanges, each read with 2-second deadlines. First it gets a
     * stable status byte, then reads a device id to set modelCode. Only when no model matches does
     * it send a third query to learn responseTerminator.
     */
    protected final void checkConnection() throws PrinterException2 {
        final byte[] statusCommand = {};
        final byte[] idCommand = {};
        final byte[] infoCommand = {};
        final String terminatorA = new String(new byte[] {});
        final String terminatorB = new String(new byte[] {});
        final byte[] buffer = new byte[256];
        byte status = 0;
        // Up to 5 status attempts; a failed send moves straight to the next attempt.
        for (int attempt = 0; attempt < 5; ++attempt) {
            try {
                usbPrinter.sendCommand(statusCommand);
            }
            catch (Exception ex) {
                if (attempt > 4) {
                    throw new PrinterException2(106, 60002, "The device can not perform the requested operation.");
                }
                continue;
            }
            this.pause(50L);
            int readCount = 0;
            // Polls every 20 ms until any bytes arrive or 2 seconds pass.
            final long deadline = System.currentTimeMillis() + 2000L;
            while (System.currentTimeMillis() < deadline) {
                try {
                    readCount = usbPrinter.readBytes(buffer, 256);
                }
                catch (Exception ex2) {}
                if (readCount > 0) {
                    break;
                }
                this.pause(20L);
            }
            // A reply of identical bytes, such as 0x12, 0x12, 0x12, is treated as a single status
            // byte.
            if (readCount > 0 && readCount > 1) {
                int same;
                for (same = 1; same < readCount && buffer[0] == buffer[same]; ++same) {}
                if (same == readCount) {
                    readCount = 1;
                }
            }
            // A status byte is accepted when two successive attempts return the same value. If no
            // two attempts agree, the last value read is kept.
            if (readCount == 1) {
                // Accept the status byte once two consecutive reads agree.
                if (status != buffer[0]) {
                    status = buffer[0];
                    continue;
                }
                break;
            }
        }
        // 0 means no usable status was read, and the check fails with 60002.
        if (status == 0) {
            throw new PrinterException2(106, 60002, "Connect check failed.");
        }
        // A status with all three bits of 0x1A set fails with 60003.
        if ((status & 0x1A) == 0x1A) {
            throw new PrinterException2(106, 60003, "Connect check failed.");
        }
        String response = "";
        boolean complete = false;
        int received = 0;
        // The id request that follows is read as characters into one string.
        try {
            usbPrinter.sendCommand(idCommand);
        }
        catch (Exception ex3) {
            throw new PrinterException2(106, 60002, "The device can not perform the requested operation.");
        }
        this.pause(50L);
        final long deadline = 2000L + System.currentTimeMillis();
        while (System.currentTimeMillis() < deadline) {
            int readCount;
            try {
                readCount = usbPrinter.readBytes(buffer, 256);
                received += readCount;
            }
            catch (Exception ex4) {
                readCount = 0;
            }
            if (readCount > 0) {
                for (int i = 0; i < readCount; ++i) {
                    // The id is complete at the first 0 byte read after character code 95 has
                    // appeared in the text; earlier 0 bytes are kept as characters.
                    if (response.indexOf(95) != -1 && buffer[i] == 0) {
                        complete = true;
                        break;
                    }
                    response = new StringBuilder(String.valueOf(response)).append(String.valueOf((char)buffer[i])).toString();
                }
            }
            if (complete) {
                break;
            }
            this.pause(20L);
        }
        // No complete id within 2 seconds fails with 60001 and the byte count received.
        if (!complete) {
            throw new PrinterException2(106, 60001, "The device check failed.(2) " + received);
        }
        this.deviceId = new String(response);
        // Substrings are tested in order and the first match sets modelCode; no match leaves 0.
        if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 5003;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 5004;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 5001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 5002;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 6001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 1003;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 1004;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 1001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 1002;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 2001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 2002;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 3001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 4001;
        }
        else if (this.deviceId.indexOf("") != -1) {
            this.modelCode = 4002;
        }
        else {
            this.modelCode = 0;
        }
        // For an unknown model, the third query's reply decides which terminator sendAndWait will
        // search for.
        if (this.modelCode == 0) {
            String info = "";
            int infoReceived = 0;
            try {
                usbPrinter.sendCommand(infoCommand);
            }
            catch (Exception ex5) {
                throw new PrinterException2(106, 60002, "The device can not perform the requested operation.");
            }
            this.pause(50L);
            final long infoDeadline = 2000L + System.currentTimeMillis();
            boolean found;
            // Reads until either terminator appears in the accumulated text or 2 seconds pass; the
            // first is tested first.
            while (true) {
                if (System.currentTimeMillis() >= infoDeadline) {
                    found = false;
                    break;
                }
                int readCount;
                try {
                    readCount = usbPrinter.readBytes(buffer, 256);
                    infoReceived += readCount;
                }
                catch (Exception ex6) {
                    readCount = 0;
                }
                if (readCount > 0) {
                    for (int i = 0; i < readCount; ++i) {
                        info = new StringBuilder(String.valueOf(info)).append(String.valueOf((char)buffer[i])).toString();
                    }
                }
                if (info.indexOf(terminatorA) != -1) {
                    found = true;
                    this.responseTerminator = new String(terminatorA);
                    break;
                }
                if (info.indexOf(terminatorB) != -1) {
                    found = true;
                    this.responseTerminator = new String(terminatorB);
                    break;
                }
                this.pause(20L);
            }
            if (!found) {
                throw new PrinterException2(106, 60001, "The device check failed.(1) " + infoReceived);
            }
            return;
        }
        // Known models use the first terminator without a further query.
        this.responseTerminator = new String(terminatorA);
    }

    /**
     * Drops all host-side buffered and queued output without printing it, restores direct layout
     * and rotation 1, then sends a reset command. Auto status is re-enabled only if that send
     * succeeded; device errors are swallowed.
     */
    public final void resetPrinter() {
        boolean sent = true;
        this.printDelay = 0L;
        // Page, transaction and rotation state are cleared locally before the device is touched.
        if (this.layoutMode != 3 || this.pageBuffer.size() > 0) {
            this.layoutMode = 3;
            this.pageBuffer.removeAllElements();
        }
        if (this.transactionMode || this.transactionBuffer.size() > 0) {
            this.transactionMode = false;
            this.transactionBuffer.removeAllElements();
        }
        if (this.rotation != 1 || this.queuedPages.size() > 0) {
            this.bitmapRotation = 1;
            this.barcodeRotation = 1;
            this.rotation = 1;
            this.queuedPages.clear();
            this.queuedPages = new ArrayList<>();
        }
        // Waits 500 ms after the reset command before sending anything else.
        try {
            usbPrinter.sendCommand(new byte[] {});
            this.pause(500L);
        }
        catch (DeviceException ex) {
            sent = false;
        }
        if (sent) {
            final byte[] enableAutoStatus = EscPosCommands.enableAutoStatus();
            try {
                usbPrinter.sendCommand(enableAutoStatus);
            }
            catch (DeviceException ex2) {}
        }
    }

    /**
     * Adds a window command to pageBuffer, so it takes effect only when the page is flushed. It
     * requires connectionState 2.
     */
    public final void sendPrintWindow() throws PrinterException2 {
        if (this.connectionState != 2) {
            throw new PrinterException2(106, "An attempt was made to perform an illegal or unsupported operation with the Device, or an invalid parameter value is used.");
        }
        final ByteBuilder byteBuilder = new ByteBuilder();
        // Left and width are converted as widths, top and height as lengths, all into dots.
        final int left = this.toDotsWidth(this.printWindow[0]);
        final int top = this.toDotsLength(this.printWindow[1]);
        final int width = this.toDotsWidth(this.printWindow[2]);
        final int height = this.toDotsLength(this.printWindow[3]);
        // Each value is sent low byte first: 300 dots becomes 44, 1.
        byteBuilder.addBytes(new byte[] { 27, 87, (byte)(left % 256), (byte)(left / 256), (byte)(top % 256), (byte)(top / 256), (byte)(width % 256), (byte)(width / 256), (byte)(height % 256), (byte)(height / 256) });
        byteBuilder.addBytes(new byte[] {});
        this.pageBuffer.add(byteBuilder.toByteArray());
    }

    /**
     * Restores unit mode 1, upright print rotation and zero character height and spacing, and
     * replaces the symbology list.
     */
    protected final void resetDefaults() {
        this.scaleFactor = 1;
        this.printRotation = 1;
        this.charHeight = 0;
        this.lineSpacing = 0;
        this.supportedSymbologies = new String(new char[] {});
    }

    /**
     * Closes the connection only when its link count is nonzero, ignoring close errors.
     */
    protected final void closePort() {
        if (usbPrinter != null) {
            try {
                if (usbPrinter.link.count() != 0) {
                    usbPrinter.close();
                }
            }
            catch (Exception ex) {}
            // Cleared in every case, so later sends need a new connectDevice.
            usbPrinter = null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts rethrowing
        // a checked exception. Callers write "throw sneakyThrow(t)" to end control flow, because
        // this method itself throws and does not return.
        throw (T)t;
    }
}
