// Stand-in for com.sunmi.peripheral.printer.InnerLcdCallback of the Sunmi printer service library
// (not on any registry): told whether a customer-display command ran.
package com.sunmi.peripheral.printer;

public interface InnerLcdCallback {
    void onRunResult(boolean isSuccess);
}
