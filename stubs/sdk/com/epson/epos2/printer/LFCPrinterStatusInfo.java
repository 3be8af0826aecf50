// Stand-in for com.epson.epos2.printer.LFCPrinterStatusInfo of the Epson ePOS2 SDK (not on any registry):
// the printer status the SDK's native layer fills in; read-only here.
package com.epson.epos2.printer;

/**
 * Nothing in this stub assigns these fields, so every getter returns 0.
 */
public class LFCPrinterStatusInfo {
    private int connection;
    private int online;
    private int coverOpen;
    private int paper;
    private int paperFeed;
    private int panelSwitch;
    private int waitOnline;
    private int drawer;
    private int errorStatus;
    private int autoRecoverError;
    private int buzzer;
    private int adapter;
    private int batteryLevel;
    private int removalWaiting;

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    public int getCoverOpen() { return coverOpen; }
    public int getPaper() { return paper; }
    public int getPaperFeed() { return paperFeed; }
    public int getPanelSwitch() { return panelSwitch; }
    public int getWaitOnline() { return waitOnline; }
    public int getDrawer() { return drawer; }
    public int getErrorStatus() { return errorStatus; }
    public int getAutoRecoverError() { return autoRecoverError; }
    public int getBuzzer() { return buzzer; }
    public int getAdapter() { return adapter; }
    public int getBatteryLevel() { return batteryLevel; }
    public int getRemovalWaiting() { return removalWaiting; }
}
