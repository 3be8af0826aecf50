package com.norvazo.barcode;

import com.norvazo.device.UsbPrinter;

import java.util.Vector;

/**
 * Connection and character settings shared by the printer models.
 */
public abstract class PrinterBase
{
    /** The open connection, null while disconnected. */
    protected UsbPrinter usbPrinter = null;
    /** Connection type given to ConnectionRegistry: 2 USB, 6 TCP, 7 and 8 Bluetooth. */
    protected int portType = 0;
    /** Code page of the selected charset: 932, 936, 949, 950, or 0 for none of these. */
    protected int codePage = 0;
    /** Characters per line of each font, a comma separated list such as "48,64,72". */
    protected String configString = "";
    /** 1 when the model keeps bitmaps compressed, else 0. */
    protected int compressedBitmaps = 0;
    /** Line spacing of each font, a comma separated list such as "34,34,18". */
    protected String modelName = "";
    /** Character code table sent with ESC t. */
    protected int characterTable = 0;
    /** User-defined characters registered with the printer. */
    protected Vector registeredCharacters = new Vector();

    /**
     * Parses a comma separated list of numbers, so "24,17,16" gives {24, 17, 16}. Null or empty
     * text gives an empty array, and an entry that is not a number gives 0.
     */
    public static int[] parseIntList(final String list) {
        if (list == null || list.length() == 0) {
            return new int[0];
        }
        final String[] items = list.split(",");
        final int[] values = new int[items.length];
        for (int i = 0; i < items.length; ++i) {
            try {
                values[i] = Integer.parseInt(items[i].trim());
            }
            catch (NumberFormatException ex) {
                values[i] = 0;
            }
        }
        return values;
    }

    /** Sleeps for the given milliseconds; an interrupt only ends this pause early. */
    protected final void pause(final long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException ex) {
        }
    }
}
