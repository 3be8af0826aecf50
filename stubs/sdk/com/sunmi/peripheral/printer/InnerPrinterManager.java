// Stand-in for com.sunmi.peripheral.printer.InnerPrinterManager of the Sunmi printer service
// library (not on any registry). Binding always succeeds at once: the callback gets a
// SunmiPrinterService (which prints nothing, see there) before bindService returns.
package com.sunmi.peripheral.printer;

import android.content.Context;

public class InnerPrinterManager {
    private static final InnerPrinterManager instance = new InnerPrinterManager();

    private InnerPrinterManager() {
    }

    public static InnerPrinterManager getInstance() {
        return instance;
    }

    public boolean bindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("bindService: context and callback are required");
        }
        callback.onConnected(new SunmiPrinterService());
        return true;
    }

    public boolean unBindService(Context context, InnerPrinterCallback callback) throws InnerPrinterException {
        if (context == null || callback == null) {
            throw new InnerPrinterException("unBindService: context and callback are required");
        }
        return true;
    }

    public boolean hasPrinter(SunmiPrinterService service) throws InnerPrinterException {
        return service != null;
    }
}
