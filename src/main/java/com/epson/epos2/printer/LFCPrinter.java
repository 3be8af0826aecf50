/*
 * Wraps a native label-printer handle. The constructor prepares the native environment by
 * reflection and creates the handle. connect, disconnect, getStatus and sendLFCData pass that
 * handle to native calls, and finalize releases it. Failed calls are logged and rethrown as
 * Epos2Exception carrying the native status. Listeners are kept in fields, and private callback
 * methods forward status-change, send-complete and print-complete events to them. Several
 * inherited operations are rejected outright with status 15.
 */
package com.epson.epos2.printer;

import android.content.Context;
import android.graphics.Bitmap;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.storage.ConnectionInfo;

import java.lang.reflect.Method;

/**
 * Provides functions for printing to label paper printers.
 * <p>
 * This Class provides the following functions:
 * <ul>
 * <li>Start communication with the printer.</li>
 * <li>End communication with the printer.</li>
 * <li>Get printer status.</li>
 * <li>Print label data.</li>
 * <li>Listener for print events.</li>
 * </ul>
 * </p>
 */
public class LFCPrinter extends CommonPrinter {
    /**
     * Listener fields are written only by the setters below, which change them only while
     * mPrinterHandle is nonzero. They are read by the private callbacks, each of which skips the
     * call when the field is null, and finalize sets all three to null.
     */
    private LFCPrintCompleteListener mPrintCompleteListener;
    private LFCStatusChangeListener mStatusChangeListener;
    private LFCSendCompleteListener mSendCompleteListener;

    /**
     * Class Constructor
     *
     * @param series The printer series<br>
     *
     * @param lang The printer language<br>
     *
     * @param context Application context<br>
     * 
     * @throws Epos2Exception
     */
    public LFCPrinter(int series, int lang, Context context) throws Epos2Exception {
        // Runs the private no-argument constructor first, then sets up log output before the first
        // log call so that call can be recorded.
        this();
        initializeOuputLogFunctions(context);
        ConnectionInfo.setStoragePath(context);
        outputLogCallFunction("LFCPrinter", series, lang, context);

        // The native environment is prepared by looking up a static method by name and invoking it
        // with the context. Any failure here is logged and printed but not rethrown, so
        // construction continues to handle creation.
        try {
            Class<?> initClass = Class.forName("com.epson.epos2.NativeInitializer");
            Method method = initClass.getDeclaredMethod("initializeNativeEnv",
                    new Class[] {Context.class});
            method.setAccessible(true);
            method.invoke(initClass, new Object[]{context});
        } catch (Exception e) {
            outputException("LFCPrinter", e);
            e.printStackTrace();
        }

        // The context is stored before the handle is created because connect later passes mContext
        // to the native connect call.
        mContext = context;

        // If native handle creation fails, the Epos2Exception propagates out of the constructor
        // and the closing return log is never written.
        initializeLFCPrinterInstance(series, lang);

        // Reached only on success, logging status 0 together with the constructor arguments.
        outputLogReturnFunction("LFCPrinter", 0, series, lang, context);
    }

    public static final int BATTERY_LEVEL_0 = 0;
    public static final int BATTERY_LEVEL_1 = 1;
    public static final int BATTERY_LEVEL_2 = 2;
    public static final int BATTERY_LEVEL_3 = 3;
    public static final int BATTERY_LEVEL_4 = 4;
    public static final int BATTERY_LEVEL_5 = 5;
    public static final int BATTERY_LEVEL_6 = 6;

    /**
     * TM-L90LFC
     */
    public static final int TM_L90LFC = 26;

    /**
     * TM-L100
     */
    public static final int TM_L100 = 28;

    /**
     * The printer status is removed_wait (EVENT_REMOVAL_WAIT_PAPER)
     */
    public static final int EVENT_REMOVAL_WAIT_PAPER = 0x00000010;

    /**
     * The printer status is removed_wait (EVENT_REMOVAL_WAIT_NONE)
     */
    public static final int EVENT_REMOVAL_WAIT_NONE = 0x00000011;

    /**
     * The printer status is running on battery (BATTERY_ENOUGH)
     */
    public static final int EVENT_BATTERY_ENOUGH = 0x0000000A;

    /**
     * Abnormal end (BATTERY_EMPTY)
     */
    public static final int EVENT_BATTERY_EMPTY = 0x0000000B;

    private LFCPrinter() {
    }

    /**
     * Creates the native handle through a one-element array used as an out parameter. A nonzero
     * status is thrown as an Epos2Exception, and mPrinterHandle is assigned only when the status
     * is 0.
     */
    private void initializeLFCPrinterInstance(int series, int lang) throws Epos2Exception {
        long[] printerHandle = new long[1];
        int errStatus = nativeEpos2CreateHandle(series, lang, printerHandle);

        if (errStatus != 0) {
            Epos2Exception exception = new Epos2Exception(errStatus);
            throw exception;
        }

        mPrinterHandle = printerHandle[0];
        printerHandle[0] = 0;
    }

    @Override
    protected void finalize() throws Throwable {
        // Teardown clears the listeners first, then disconnects, clears the command buffer and
        // destroys the handle, in that order.
        outputLogCallFunction("finalize");

        mStatusChangeListener = null;
        mSendCompleteListener = null;
        mPrintCompleteListener = null;

        try {
            // Zeroing the handle after destroying it keeps a later pass from repeating the native
            // calls on a freed handle.
            if (mPrinterHandle != 0) {
                nativeEpos2Disconnect(mPrinterHandle);
                nativeEpos2ClearCommandBuffer(mPrinterHandle);
                nativeEpos2DestroyHandle(mPrinterHandle);
                mPrinterHandle = 0;
            }
        } finally {
            // The finally block ensures super.finalize runs even if a native teardown call throws.
            // In that case the return log after it is skipped.
            super.finalize();
        }

        outputLogReturnFunction("finalize", 0);
    }

    /**
     * Connects to printer with the specified connection string.<br>
     *
     * After performing command communication, call disconnect to cancel the command
     * communication.<br>
     *
     * @param target Connection target<br>
     *
     * @param timeout Timeout (milliseconds)<br>
     *
     * @throws Epos2Exception
     */
    public void connect(String target, int timeout) throws Epos2Exception {
        outputLogCallFunction("connect", target, timeout);
        int errStatus;

        try {
            // A null target is rejected with status 1 before the handle is checked or any native
            // code runs, and it passes through the same catch, so it is logged like a native
            // failure.
            if (target == null) {
                Epos2Exception exception = new Epos2Exception(1);
                throw exception;
            }

            checkHandle();

            errStatus = nativeEpos2Connect(mPrinterHandle, target, timeout, mContext);

            if (errStatus != 0) {
                Epos2Exception exception = new Epos2Exception(errStatus);
                throw exception;
            }

            // The polling interval is pushed to the native layer only after a successful connect.
            // setInterval in this class always throws, so mInterval holds whatever value the
            // superclass gives it.
            nativeEpos2SetInterval(mPrinterHandle, mInterval);
        } catch (Epos2Exception ex) {
            outputException("connect", ex);
            outputLogReturnFunction("connect", ex.getErrorStatus(), target, timeout);
            throw ex;
        }

        outputLogReturnFunction("connect", 0, target, timeout);
    }

    /**
     * Ends communication with the printer.
     *
     * @throws Epos2Exception
     */
    public void disconnect() throws Epos2Exception {
        outputLogCallFunction("disconnect");

        try {
            // checkHandle runs inside the try, so any Epos2Exception it raises is logged the same
            // way as a native disconnect failure.
            checkHandle();

            int errStatus = nativeEpos2Disconnect(mPrinterHandle);

            if (errStatus != 0) {
                Epos2Exception exception = new Epos2Exception(errStatus);
                throw exception;
            }
        } catch (Epos2Exception ex) {
            outputException("disconnect", ex);
            outputLogReturnFunction("disconnect", ex.getErrorStatus());
            throw ex;
        }

        outputLogReturnFunction("disconnect", 0);
    }

    /**
     * Gets information about the printer status.
     *
     * @return  A printer status information object
     */
    public LFCPrinterStatusInfo getStatus() {
        // Unlike the other calls, this one does not run checkHandle. It passes mPrinterHandle to
        // native code as is, and it can return null, which callers must handle.
        outputLogCallFunction("getStatus");
        LFCPrinterStatusInfo statusInfo = nativeEpos2GetStatus(mPrinterHandle);

        if (statusInfo != null) {
            // All fourteen fields are read only so they can be written to the return log as
            // name->value strings; the object itself is returned unchanged.
            int connection = statusInfo.getConnection();
            int online = statusInfo.getOnline();
            int coverOpen = statusInfo.getCoverOpen();
            int paper = statusInfo.getPaper();
            int paperFeed = statusInfo.getPaperFeed();
            int panelSwitch = statusInfo.getPanelSwitch();
            int waitOnline = statusInfo.getWaitOnline();
            int drawer = statusInfo.getDrawer();
            int errorStatus = statusInfo.getErrorStatus();
            int autoRecoverError = statusInfo.getAutoRecoverError();
            int buzzer = statusInfo.getBuzzer();
            int adapter = statusInfo.getAdapter();
            int batteryLevel = statusInfo.getBatteryLevel();
            int removalWaiting = statusInfo.getRemovalWaiting();
            outputLogReturnFunction("getStatus", 0,
                    "connection->" + connection, "online->" + online, "coverOpen->" + coverOpen,
                    "paper->" + paper, "paperFeed->" + paperFeed, "panelSwitch->" + panelSwitch,
                    "waitOnline->" + waitOnline, "drawer->" + drawer,
                    "errorStatus->" + errorStatus, "autoRecoverError->" + autoRecoverError,
                    "buzzer->" + buzzer, "adapter->" + adapter, "batteryLevel->" + batteryLevel,
                    "removalWaiting->" + removalWaiting);
        } else {
            // A null status object is logged with status 257 and returned as null; no exception is
            // thrown.
            outputLogReturnFunction("getStatus", 257);
        }

        return statusInfo;
    }

    /**
     * Sends printing data to the printer.<br>
     *
     * Upon completion of the asynchronous send of printing data, the event callback function is
     * called.
     * 
     * @param timeout Timeout (milliseconds)<br>
     * @param jobNumber The job number of the printing data
     *
     * @throws Epos2Exception
     */
    public void sendLFCData(int timeout, int jobNumber) throws Epos2Exception {
        outputLogCallFunction("sendLFCData", timeout, jobNumber);

        try {
            checkHandle();

            // The int timeout and jobNumber are widened to long to match the native signature.
            int errStatus = nativeEpos2SendLFCData(mPrinterHandle, timeout, jobNumber);

            if (errStatus != 0) {
                Epos2Exception exception = new Epos2Exception(errStatus);
                throw exception;
            }
        } catch (Epos2Exception ex) {
            outputException("sendLFCData", ex);
            outputLogReturnFunction("sendLFCData", ex.getErrorStatus(), timeout, jobNumber);
            throw ex;
        }
    }

    protected void registerLogo(int key1, int key2, Bitmap data, int x, int y, int width, int height,
            int color, int mode, int halftone, double brightness) throws Epos2Exception {
    }

    protected void unregisterLogo(int key1, int key2) throws Epos2Exception {
    }

    protected void unregisterAllLogo() throws Epos2Exception {
    }

    protected LogoKeyCode[] getLogoList() throws Epos2Exception {
        return null;
    }

    /**
     * Registers the listener that receives status change events.
     *
     * @param statusChangeEventListener The listener for status change events
     */
    public void setStatusChangeEventListener(LFCStatusChangeListener statusChangeEventListener) {
        outputLogCallFunction("setStatusChangeEventListener", statusChangeEventListener);

        // The new value is stored only while a handle exists. When mPrinterHandle is 0 the call is
        // ignored and any previous listener stays in place. Passing null removes the listener.
        if (mPrinterHandle != 0) {
            if (statusChangeEventListener != null) {
                mStatusChangeListener = statusChangeEventListener;
            } else {
                mStatusChangeListener = null;
            }
        }
    }

    /**
     * Registers an event listener for send complete of printing data.
     *
     * @param sendCompleteEventListener The listener for send event<br>
     */
    public void setSendCompleteEventListener(LFCSendCompleteListener sendCompleteEventListener) {
        outputLogCallFunction("setSendCompleteEventListener", sendCompleteEventListener);

        // Same rule as the status listener: the value is stored only while mPrinterHandle is
        // nonzero, and null clears it.
        if (mPrinterHandle != 0) {
            if (sendCompleteEventListener != null) {
                mSendCompleteListener = sendCompleteEventListener;
            } else {
                mSendCompleteListener = null;
            }
        }
    }

    /**
     * Registers an event listener for print complete of printing data.
     *
     * @param printCompleteEventListener The listener for print event<br>
     */
    public void setPrintCompleteEventListener(
            LFCPrintCompleteListener printCompleteEventListener) {
        outputLogCallFunction("setPrintCompleteEventListener", printCompleteEventListener);

        // Same rule again: stored only with a live handle, and null clears the listener.
        if (mPrinterHandle != 0) {
            if (printCompleteEventListener != null) {
                mPrintCompleteListener = printCompleteEventListener;
            } else {
                mPrintCompleteListener = null;
            }
        }
    }

    /**
     * Gets the information of an administrator.
     *
     * @return   The administrator information of the printer
     */
    public String getAdmin() {
        return "";
    }

    /**
     * Gets the information of a location.
     * 
     * @return The location information of the printer
     */
    public String getLocation() {
        return "";
    }

    /**
     * Forwards a status-change event type to the registered listener with this printer as the
     * source. The event log line is written only when a listener received the call.
     */
    private void onLFCStatusChange(int eventType) {
        outputLogCallFunction("onLFCStatusChange", eventType, this);

        if (mStatusChangeListener != null) {
            mStatusChangeListener.onLFCStatusChange(this, eventType);
            outputLogEvent("onLFCStatusChange", "eventType->", eventType);
        }

        outputLogReturnFunction("onLFCStatusChange", 0, eventType, this);
    }

    /**
     * status must be non-null because its getters are called before anything else. The values are
     * collected only for the event log, which is written only after the listener has been called.
     */
    private void onSendComplete(int jobNumber, int code, LFCPrinterStatusInfo status) {
        int connection = status.getConnection();
        int online = status.getOnline();
        int coverOpen = status.getCoverOpen();
        int paper = status.getPaper();
        int paperFeed = status.getPaperFeed();
        int panelSwitch = status.getPanelSwitch();
        int waitOnline = status.getWaitOnline();
        int drawer = status.getDrawer();
        int errorStatus = status.getErrorStatus();
        int autoRecoverError = status.getAutoRecoverError();
        int buzzer = status.getBuzzer();
        int adapter = status.getAdapter();
        int batteryLevel = status.getBatteryLevel();
        int removalWaiting = status.getRemovalWaiting();
        outputLogCallFunction("onSendComplete", jobNumber, code, status, this);

        if (mSendCompleteListener != null) {
            // The listener receives the status object itself, not the copies read above.
            mSendCompleteListener.onSendComplete(this, jobNumber, code, status);
            outputLogEvent("onSendComplete", "code->", code, "connection->", connection,
                    "online->", online, "coverOpen->", coverOpen, "paper->", paper, "paperFeed->",
                    paperFeed, "panelSwitch->", panelSwitch, "waitOnline->", waitOnline,
                    "drawer->", drawer, "errorStatus->", errorStatus, "autoRecoverError->",
                    autoRecoverError, "buzzer->", buzzer, "adapter->", adapter, "batteryLevel->",
                    batteryLevel, "removalWaiting->", removalWaiting);
        }

        outputLogReturnFunction("onSendComplete", 0, jobNumber, code, status, this);
    }

    /**
     * Passes the completed job number to the print-complete listener, logging the event only if
     * one is registered.
     */
    private void onPrintComplete(int jobNumber) {
        outputLogCallFunction("onPrintComplete", jobNumber, this);

        if (mPrintCompleteListener != null) {
            mPrintCompleteListener.onPrintComplete(this, jobNumber);
            outputLogEvent("onPrintComplete", jobNumber);
        }

        outputLogReturnFunction("onPrintComplete", 0, jobNumber, this);
    }

    /**
     * Unsupported.<br>
     *
     */
    @Override
    public void beginTransaction() throws Epos2Exception {
        // Always throws status 15 without logging or touching the handle. endTransaction,
        // forceRecover, forcePulse and forceReset below behave the same way.
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    /**
     * Unsupported.<br>
     *
     */
    @Override
    public void endTransaction() throws Epos2Exception {
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    /**
     * Unsupported.<br>
     *
     */
    @Override
    public void forceRecover(int timeout) throws Epos2Exception {
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    /**
     * Unsupported.<br>
     *
     */
    @Override
    public void forcePulse(int drawer, int pulseTime, int timeout) throws Epos2Exception {
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    /**
     * Unsupported.<br>
     *
     */
    @Override
    public void forceReset(int timeout) throws Epos2Exception {
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    /** This method is unavailable in this sub-class. */
    @Override
    public void setInterval(int interval) throws Epos2Exception {
        // Rejected with the same status 15 as the unsupported operations, so the interval cannot
        // be changed through this class.
        Epos2Exception exception = new Epos2Exception(15);
        throw exception;
    }

    @Override
    public int getInterval() {
        // Returns the inherited field, which is the same value connect sends to the native layer.
        return mInterval;
    }

    /**
     * Native entry points all take the handle created by nativeEpos2CreateHandle, which reports
     * its result by writing index 0 of the array it is given and returning a status where 0 means
     * success.
     */
    protected native int nativeEpos2Connect(long printerHandle, String target, long timeout, Object context);

    protected native int nativeEpos2CreateHandle(int series, int lang, long[] printerHandle);

    protected native int nativeEpos2DestroyHandle(long printerHandle);

    protected native int nativeEpos2Disconnect(long printerHandle);

    protected native String nativeEpos2GetAdmin(long printerHandle);

    protected native String nativeEpos2GetLocation(long printerHandle);

    protected native LFCPrinterStatusInfo nativeEpos2GetStatus(long printerHandle);

    protected native int nativeEpos2SendLFCData(long printerHandle, long timeout, long jobNumber);
}
