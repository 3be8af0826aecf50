// Stand-in for com.epson.epos2.printer.CommonPrinter of the Epson ePOS2 SDK (not on any registry):
// the base of the SDK's printer classes (here only LFCPrinter). It holds the native handle, the
// context and the status interval, writes the call log to android.util.Log, and stands in for the
// two native calls LFCPrinter reaches through it; nothing is sent to a printer.
package com.epson.epos2.printer;

import android.content.Context;
import android.util.Log;

import com.epson.epos2.Epos2Exception;

import java.util.Arrays;

public abstract class CommonPrinter {
    private static final String TAG = "Epos2";
    /** Status for an operation on a printer whose handle was never created or already destroyed. */
    private static final int ERR_HANDLE = 1;

    protected long mPrinterHandle = 0;
    protected int mInterval = 0;
    protected Context mContext;

    protected CommonPrinter() {
    }

    public abstract void beginTransaction() throws Epos2Exception;

    public abstract void endTransaction() throws Epos2Exception;

    public abstract void forceRecover(int timeout) throws Epos2Exception;

    public abstract void forcePulse(int drawer, int pulseTime, int timeout) throws Epos2Exception;

    public abstract void forceReset(int timeout) throws Epos2Exception;

    public abstract void setInterval(int interval) throws Epos2Exception;

    public abstract int getInterval();

    protected void checkHandle() throws Epos2Exception {
        if (mPrinterHandle == 0) {
            throw new Epos2Exception(ERR_HANDLE);
        }
    }

    /** The log goes to android.util.Log, which needs no setup. */
    protected void initializeOuputLogFunctions(Context context) {
    }

    protected void outputLogCallFunction(String function, Object... params) {
        Log.d(TAG, getClass().getSimpleName() + "." + function + " call " + Arrays.toString(params));
    }

    protected void outputLogReturnFunction(String function, int result, Object... params) {
        Log.d(TAG, getClass().getSimpleName() + "." + function + " return " + result + " " + Arrays.toString(params));
    }

    protected void outputLogEvent(String function, Object... params) {
        Log.d(TAG, getClass().getSimpleName() + "." + function + " event " + Arrays.toString(params));
    }

    protected void outputException(String function, Exception e) {
        Log.e(TAG, getClass().getSimpleName() + "." + function + " exception", e);
    }

    /** Without the native library there is no buffer or device to set; both report success. */
    protected int nativeEpos2SetInterval(long printerHandle, int interval) {
        return 0;
    }

    protected int nativeEpos2ClearCommandBuffer(long printerHandle) {
        return 0;
    }
}
