// Stand-in for com.epson.epos2.printer.LFCSendCompleteListener of the Epson ePOS2 SDK (not on any registry).
package com.epson.epos2.printer;

public interface LFCSendCompleteListener {
    void onSendComplete(LFCPrinter printer, int jobNumber, int code, LFCPrinterStatusInfo status);
}
