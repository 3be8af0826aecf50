// Stand-in for com.epson.epos2.printer.FirmwareOption of the Epson ePOS2 SDK (not on any registry):
// the options FirmwareHttpsUpdater reads (certificate verification, printer administrator login).
package com.epson.epos2.printer;

public class FirmwareOption {
    private boolean doVerification;
    private String printerId;
    private String printerPassword;

    public boolean getDoVerification() {
        return doVerification;
    }

    public String getPrinterId() {
        return printerId;
    }

    public String getPrinterPassword() {
        return printerPassword;
    }
}
