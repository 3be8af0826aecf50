// Stand-in for com.brilavik.sdk.thermalprinter.PrinterManager of the SII thermal printer SDK
// (not on any registry). Connecting always succeeds; nothing is printed. The bytes sent are read
// as the printer would read the commands SiiPrinterAdapter uses, and what would come out on paper
// is appended as readable text to the file named by the system property "pos.printer.out"
// (nothing when it is unset): text, line feeds, ESC $ positions as spaces (12 dots a half-width
// character), and [CUT] (GS V), [DRAWER] (ESC p), [IMAGE wxh] (GS v 0 with its raster data),
// [BARCODE data] (GS k ... NUL) on lines of their own. Other commands leave no trace; a command
// whose data has not all arrived waits for the next send.
package com.brilavik.sdk.thermalprinter;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class PrinterManager {
    private boolean connected = false;
    private int receiveTimeout = 0;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int column = 0;

    public void connect(int printerId, Activity activity) throws PrinterException {
        if (activity == null) {
            throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, "activity is null");
        }
        connected = true;
    }

    public boolean isConnect() {
        return connected;
    }

    public void disconnect() throws PrinterException {
        checkConnected();
        connected = false;
    }

    public void setReceiveTimeout(int timeout) {
        receiveTimeout = timeout;
    }

    /** The printer reports no error: the first status word is 0. */
    public void getPrinterResponse(int type, int[] response) throws PrinterException {
        checkConnected();
        if (response != null && response.length > 0) {
            response[0] = 0;
        }
    }

    /** Drops whatever is still waiting for the rest of its command. */
    public void abort() throws PrinterException {
        checkConnected();
        pending.reset();
    }

    public void sendText(String text) throws PrinterException {
        if (text == null) {
            throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, "text is null");
        }
        sendBinary(text.getBytes(StandardCharsets.UTF_8));
    }

    public void sendBinary(byte[] data) throws PrinterException {
        if (data == null) {
            throw new PrinterException(PrinterException.ERROR_INVALID_PARAM, "data is null");
        }
        checkConnected();
        pending.write(data, 0, data.length);
        byte[] b = pending.toByteArray();
        StringBuilder out = new StringBuilder();
        int i = 0;
        for (int n; i < b.length && (n = command(b, i, out)) > 0; i += n) {
        }
        pending.reset();
        pending.write(b, i, b.length - i);
        append(out);
    }

    private void checkConnected() throws PrinterException {
        if (!connected) {
            throw new PrinterException(PrinterException.ERROR_PORT_NOT_OPENED, "not connected");
        }
    }

    /** Reads one command or text run at b[i]; returns its length, or 0 while it is incomplete. */
    private int command(byte[] b, int i, StringBuilder out) {
        int c = b[i] & 0xff;
        int left = b.length - i;
        if (c >= 0x20) {
            int j = i;
            while (j < b.length && (b[j] & 0xff) >= 0x20) {
                j++;
            }
            for (char ch : new String(b, i, j - i, StandardCharsets.UTF_8).toCharArray()) {
                out.append(ch);
                column += (ch <= '~' || (ch >= '｡' && ch <= '\uFF9F')) ? 1 : 2;
            }
            return j - i;
        }
        if (c == 0x0a || c == 0x0c) {
            out.append('\n');
            column = 0;
            return 1;
        }
        if (c != 0x1b && c != 0x1d && c != 0x13) {
            return 1;
        }
        if (left < 2) {
            return 0;
        }
        int n = b[i + 1] & 0xff;
        if (c == 0x1b) {
            switch (n) {
                case '$':
                    if (left < 4) return 0;
                    moveTo(out, ((b[i + 2] & 0xff) | (b[i + 3] & 0xff) << 8) / 12);
                    return 4;
                case '!': case 'a': case 'M': case 'T':
                    return left < 3 ? 0 : 3;
                case 'W':
                    return left < 10 ? 0 : 10;
                case 'p':
                    if (left < 5) return 0;
                    mark(out, "[DRAWER]");
                    return 5;
                default:
                    return 2;
            }
        }
        if (c == 0x1d) {
            switch (n) {
                case 'V':
                    if (left < 3) return 0;
                    mark(out, "[CUT]");
                    return 3;
                case '!': case 'H': case 'h': case 'w':
                    return left < 3 ? 0 : 3;
                case 'v': {
                    if (left < 8) return 0;
                    int widthBytes = (b[i + 4] & 0xff) | (b[i + 5] & 0xff) << 8;
                    int height = (b[i + 6] & 0xff) | (b[i + 7] & 0xff) << 8;
                    int size = 8 + widthBytes * height;
                    if (left < size) return 0;
                    mark(out, "[IMAGE " + widthBytes * 8 + "x" + height + "]");
                    return size;
                }
                case 'k': {
                    int end = i + 3;
                    while (end < b.length && b[end] != 0) {
                        end++;
                    }
                    if (end >= b.length) return 0;
                    mark(out, "[BARCODE " + new String(b, i + 3, end - i - 3, StandardCharsets.US_ASCII) + "]");
                    return end - i + 1;
                }
                default:
                    return 2;
            }
        }
        // 0x13: ruled-line commands, no text
        switch (n) {
            case 'L':
                return left < 6 ? 0 : 6;
            case 'p':
                return left < 4 ? 0 : 4;
            default:
                return 2;
        }
    }

    private void moveTo(StringBuilder out, int target) {
        if (column > 0 && column >= target) {
            out.append(' ');
            column++;
        }
        for (; column < target; column++) {
            out.append(' ');
        }
    }

    private void mark(StringBuilder out, String mark) {
        if (column > 0) {
            out.append('\n');
        }
        out.append(mark).append('\n');
        column = 0;
    }

    private static synchronized void append(CharSequence text) {
        String path = System.getProperty("pos.printer.out");
        if (path == null || text.length() == 0) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
            w.append(text);
        } catch (IOException e) {
            Log.e("PrinterManager", "cannot write " + path, e);
        }
    }
}
