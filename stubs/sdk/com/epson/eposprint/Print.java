// Stand-in for com.epson.eposprint.Print of the Epson ePOS-Print SDK (not on any registry).
// It prints nothing: opening always succeeds, and sendData appends the Builder's text to the file
// named by the system property "pos.printer.out" (nothing is written when it is unset).
package com.epson.eposprint;

import android.content.Context;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class Print {
    private boolean open = false;

    public Print() {
    }

    public Print(Context context) {
    }

    public void openPrinter(int deviceType, String deviceName, int enabled, int interval, int timeout)
            throws EposException {
        if (deviceName == null) {
            throw new EposException("openPrinter: deviceName is null");
        }
        open = true;
    }

    public void closePrinter() throws EposException {
        open = false;
    }

    public void sendData(Builder builder, int timeout, int[] status) throws EposException {
        if (!open) {
            throw new EposException("sendData: printer is not open");
        }
        String path = System.getProperty("pos.printer.out");
        if (path == null) {
            return;
        }
        synchronized (Print.class) {
            try (Writer w = new OutputStreamWriter(new FileOutputStream(path, true), StandardCharsets.UTF_8)) {
                w.write(builder.text());
            } catch (IOException e) {
                Log.e("EposPrint", "sendData: cannot write " + path, e);
            }
        }
    }
}
