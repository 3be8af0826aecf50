// Stand-in for com.epson.epos2.Epos2Exception of the Epson ePOS2 SDK (not on any registry):
// the checked exception the SDK throws, carrying the SDK's error status.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    private final int errorStatus;

    public Epos2Exception(int errorStatus) {
        super("Epos2 error status " + errorStatus);
        this.errorStatus = errorStatus;
    }

    public int getErrorStatus() {
        return errorStatus;
    }
}
