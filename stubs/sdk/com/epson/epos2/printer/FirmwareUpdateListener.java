// Stand-in for com.epson.epos2.printer.FirmwareUpdateListener of the Epson ePOS2 SDK (not on any registry).
package com.epson.epos2.printer;

public interface FirmwareUpdateListener {
    void onFirmwareUpdateProgress(String task, float progress);
}
