// Stand-in for com.epson.eposprint.EposException of the Epson ePOS-Print SDK (not on any registry):
// the checked exception Builder and Print throw.
package com.epson.eposprint;

public class EposException extends Exception {
    public EposException(String message) {
        super(message);
    }
}
