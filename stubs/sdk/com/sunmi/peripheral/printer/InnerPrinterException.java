// Stand-in for com.sunmi.peripheral.printer.InnerPrinterException of the Sunmi printer service
// library (not on any registry): the checked exception InnerPrinterManager throws.
package com.sunmi.peripheral.printer;

public class InnerPrinterException extends Exception {
    public InnerPrinterException(String message) {
        super(message);
    }
}
