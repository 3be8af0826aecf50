// Stand-in for com.sunmi.peripheral.printer.SunmiPrinterService of the Sunmi printer service
// library (not on any registry). It prints nothing: each print call appends a readable mark
// ([IMAGE wxh], [BARCODE data], [QR data], [FEED n], [FEED] for paper out, [DRAWER]) on a line of
// its own to the file named by the system property "pos.printer.out" (nothing when it is unset).
// The customer display calls only report success. The result callbacks, which callers pass as
// null, are taken as Object.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class SunmiPrinterService {

    SunmiPrinterService() {
    }

    public void lineWrap(int lines, Object callback) throws RemoteException {
        append("[FEED " + lines + "]");
    }

    public void autoOutPaper(Object callback) throws RemoteException {
        append("[FEED]");
    }

    public void openDrawer(Object callback) throws RemoteException {
        append("[DRAWER]");
    }

    public void printBarCode(String data, int symbology, int height, int width, int textPosition, Object callback)
            throws RemoteException {
        append("[BARCODE " + data + "]");
    }

    public void printQRCode(String data, int moduleSize, int errorLevel, Object callback) throws RemoteException {
        append("[QR " + data + "]");
    }

    public void printBitmapCustom(Bitmap bitmap, int type, Object callback) throws RemoteException {
        append("[IMAGE " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void sendLCDCommand(int flag) throws RemoteException {
    }

    public void sendLCDBitmap(Bitmap bitmap, InnerLcdCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onRunResult(bitmap != null);
        }
    }

    private static synchronized void append(String mark) {
        String path = System.getProperty("pos.printer.out");
        if (path == null) {
            return;
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
            w.write(mark + "\n");
        } catch (IOException e) {
            Log.e("SunmiPrinterService", "cannot write " + path, e);
        }
    }
}
