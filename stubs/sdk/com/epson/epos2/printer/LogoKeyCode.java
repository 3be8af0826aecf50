// Stand-in for com.epson.epos2.printer.LogoKeyCode of the Epson ePOS2 SDK (not on any registry):
// the element type of LFCPrinter.getLogoList, which always returns null; no member is used.
package com.epson.epos2.printer;

public class LogoKeyCode {
}
