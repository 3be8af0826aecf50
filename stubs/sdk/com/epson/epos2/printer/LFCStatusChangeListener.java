// Stand-in for com.epson.epos2.printer.LFCStatusChangeListener of the Epson ePOS2 SDK (not on any registry).
package com.epson.epos2.printer;

public interface LFCStatusChangeListener {
    void onLFCStatusChange(LFCPrinter printer, int eventType);
}
