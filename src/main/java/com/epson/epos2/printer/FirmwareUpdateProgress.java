/*
 * Turns firmware update progress into calls on a FirmwareUpdateListener, each with the same status
 * text. During an HTTPS upload it serves as the OnProgressListener and forwards each fraction as
 * it arrives. Otherwise startMonitor resets a native progress value for a handle and starts a
 * thread that polls it once per INTERVAL, reporting only changes. Polling stops when stopMonitor
 * clears the volatile mIsMonitor flag or when the value falls outside 0 to below 1, and
 * stopMonitor then sends a final 1.0.
 */
package com.epson.epos2.printer;

import java.lang.reflect.Method;

public class FirmwareUpdateProgress implements FirmwareHttpsUpdater.OnProgressListener {
    final String FWUPDATE_DELEGATE_WRITE = "Sending firmware image.";

    /**
     * Polling period in milliseconds, which is also how long stopMonitor waits before its final
     * report.
     */
    static final int INTERVAL = 1000;

    long mHandle;
    FirmwareUpdateListener mListener;
    float mProgressValue;
    /**
     * Written on the caller's thread and read by the polling thread, hence volatile; it also
     * rejects a second startMonitor while one monitor is running.
     */
    volatile boolean mIsMonitor;

    protected static Class<?> mClassOutputLog = null;
    protected static Method mOutputLogInfoMethod = null;

    static {
        try {
            initializeOuputLogFunctions();
        } catch (NoClassDefFoundError ne) {
            //eat exception.
        }
    }

    FirmwareUpdateProgress(FirmwareUpdateListener listener) {
        // A null listener is only logged and leaves mListener null, which
        // OnUpdateFirmwareHttpsProgress checks for.
        if (listener == null) {
            outputLogInfo();
        }
        else {
            mListener = listener;
            mIsMonitor = false;
        }
    }

    protected static void initializeOuputLogFunctions() {
        try {
            mClassOutputLog = Class.forName("com.epson.epos2.OutputLog");

            mOutputLogInfoMethod = mClassOutputLog.getDeclaredMethod("outputLogInfo", long.class, Object[].class);
            mOutputLogInfoMethod.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected static void outputLogInfo(Object... param) {
        try {
            mOutputLogInfoMethod.invoke(mClassOutputLog, 0, param);
        } catch (Exception e) {
            //eat exception.
        }
    }

    public void startMonitor(long ePtr) {
        if (mIsMonitor) {
            outputLogInfo();
            return;
        }

        mIsMonitor = true;
        mHandle = ePtr;

        // The native value is reset to 0 before the first read, so the initial report and the loop
        // start from 0 instead of whatever the handle held.
        nativeEpos2SetFirmUpdateProgress(mHandle, 0);
        mProgressValue = nativeEpos2GetFirmUpdateProgress(mHandle);
        mListener.onFirmwareUpdateProgress(FWUPDATE_DELEGATE_WRITE, mProgressValue);

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    float lastProgressValue = 0;

                    // Example: readings 0, 0.25, 0.25, 0.5 report only 0.25 and 0.5, since
                    // lastProgressValue starts at 0 and repeats are skipped.
                    while (mIsMonitor) {
                        if (mListener == null) {
                            return;
                        }

                        // A negative reading, or one of 1 or more, ends polling; the check runs on
                        // the previous reading, so that last value is reported before the thread
                        // exits.
                        if (mProgressValue < 0 || 1 <= mProgressValue) {
                            return;
                        }

                        mProgressValue = nativeEpos2GetFirmUpdateProgress(mHandle);
                        if (mProgressValue != lastProgressValue) {
                            mListener.onFirmwareUpdateProgress(FWUPDATE_DELEGATE_WRITE, mProgressValue);
                            lastProgressValue = mProgressValue;
                        }

                        try {
                            Thread.sleep(INTERVAL);
                        } catch (InterruptedException ignored) {
                            outputLogInfo();
                        }
                    }
                } catch (Exception ignored) {
                    outputLogInfo();
                }
            }
        }).start();
    }

    /**
     * A call while no monitor is running is only logged. Waiting one INTERVAL gives the polling
     * thread one sleep period to see the cleared flag before the final 1.0 is sent.
     */
    public void stopMonitor() {
        if (mIsMonitor == false) {
            outputLogInfo();
            return;
        }
        mIsMonitor = false;

        try {
            Thread.sleep(INTERVAL);
        }
        catch(InterruptedException e) {
            outputLogInfo();
        }
        mListener.onFirmwareUpdateProgress(FWUPDATE_DELEGATE_WRITE, 1.0f);
    }

    @Override
    public void OnUpdateFirmwareHttpsProgress(float progress) {
        if (mListener != null) {
            mListener.onFirmwareUpdateProgress(FWUPDATE_DELEGATE_WRITE, progress);
        }
    }

    protected native void nativeEpos2SetFirmUpdateProgress(long ePtr, float value);
    protected native float nativeEpos2GetFirmUpdateProgress(long ePtr);
}
