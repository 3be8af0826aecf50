// Stand-in for com.epson.epos2.printer.LFCPrintCompleteListener of the Epson ePOS2 SDK (not on any registry).
package com.epson.epos2.printer;

public interface LFCPrintCompleteListener {
    void onPrintComplete(LFCPrinter printer, int jobNumber);
}
