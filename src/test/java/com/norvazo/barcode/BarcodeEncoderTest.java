/*
 * Checks the ESC/POS GS k blocks that BarcodeEncoder builds for three barcode types, and checks
 * that the Code93 row count does not carry over from one build to the next.
 */
package com.norvazo.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/** Barcode commands built without a printer connection. */
public class BarcodeEncoderTest {

    /**
     * Keeps only the last count bytes, so anything the encoder writes before the GS k block is
     * left out of the comparison.
     */
    private static byte[] tail(byte[] command, int count) {
        return Arrays.copyOfRange(command, command.length - count, command.length);
    }

    @Test
    public void itfCode39AndCodabarAreBuilt() throws Exception {
        BarcodeEncoder encoder = new BarcodeEncoder(null, false);

        // Each expected block is GS k, a mode letter, a length byte equal to the data length, then
        // the data. Type 106 gives mode F, 108 gives E and 107 gives G.
        assertArrayEquals(new byte[] { 0x1D, 0x6B, 'F', 4, '1', '2', '3', '4' },
                tail(encoder.buildBarcodeCommand("1234", 106, 50, 2, 0, 0), 8));
        assertArrayEquals(new byte[] { 0x1D, 0x6B, 'E', 3, 'A', 'B', 'C' },
                tail(encoder.buildBarcodeCommand("ABC", 108, 50, 2, 0, 0), 7));
        assertArrayEquals(new byte[] { 0x1D, 0x6B, 'G', 5, 'A', '1', '2', '3', 'B' },
                tail(encoder.buildBarcodeCommand("A123B", 107, 50, 2, 0, 0), 9));
    }

    @Test
    public void code93RowsDoNotDependOnEarlierBarcodes() throws Exception {
        BarcodeEncoder encoder = new BarcodeEncoder(null, false);

        // two special characters: ((2 - 2 + 2) * 9 + 20 + 2 * 20) * 2
        encoder.buildBarcodeCommand("ab", 109, 50, 2, 0, 0);
        assertEquals(156, encoder.getRows());
        // A second identical build must give the same count, so rows must not add up across calls.
        encoder.buildBarcodeCommand("ab", 109, 50, 2, 0, 0);
        assertEquals(156, encoder.getRows());
    }
}
