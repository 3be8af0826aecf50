/*
 * Accumulates bytes as a list of separate arrays and joins them into one contiguous array on
 * demand. Single bytes, chars, strings and arrays all become chunks through addByte or addBytes,
 * which also keep a running total. That total lets toByteArray allocate the result once and copy
 * the chunks in insertion order.
 */
package com.norvazo.barcode;

import java.util.Vector;

/**
 *  Collects byte chunks and joins them into one array.
 */
public final class ByteBuilder {

    Vector chunks = null;
    /**
     * Must equal the sum of all chunk lengths, because toByteArray sizes its output from it.
     */
    int length = 0;

    public ByteBuilder() {
        chunks = new Vector();
        length = 0;
    }

    public final void addByte(byte input) {
        // Each single byte is stored as its own one-element chunk.
        byte[] buf = new byte[1]; // allocate
        buf[0] = input;
        chunks.addElement(buf);
        length += 1;
    }

    public final void addChar(char input) {
        char[] str = new char[1]; // allocate

        str[0] = input;

        String s = new String(str);

        // String.getBytes() uses the platform default charset, so one char may add more than one
        // byte.
        addBytes(s.getBytes());
    }

    /** Adds an unsigned value up to 255 as one byte; larger values are ignored. */
    public final void addUnsignedByte(int input) {
        // Values above 0xFF add nothing. For example, 200 is above 0x7F, so it is stored as 200 -
        // 256 = -56, whose bit pattern is 0xC8.
        if (input <= 0xFF) {
            byte buf = 0;

            if (input > 0x7F)
                buf = (byte) (input - 0x100);
            else
                buf = (byte) input;

            addByte(buf);

        }
    }

    /** Adds the low 8 bits of the value as one byte, so 27 adds ESC and 300 adds 44. */
    public final void addInt(int input) {
        addByte((byte) input);
    }

    public final void addString(String input) {
        String b = input;

        addBytes(b.getBytes());
    }

    public final void addBytes(byte[] input) {
        byte[] barray = input;

        if (barray != null) {
            // The caller's array is stored by reference, so later changes to it show up in
            // toByteArray.
            chunks.addElement(barray);
            length += barray.length;
        }
    }

    public final void addBytesCount(byte[] input, int count) {
        byte[] barray = input;

        if (barray != null) {
            // count must not exceed the array length, or indexing throws; a null array adds
            // nothing.
            for (int i = 0; i < count; i++) {
                addByte(barray[i]);

            }
        }
    }

    public final void addBytesRange(byte[] input, int startAddr, int count) {
        byte[] barray = input;

        if (barray != null) {
            // startAddr + count must stay within the array, or indexing throws.
            for (int i = startAddr; i < (startAddr + count); i++) {
                addByte(barray[i]);

            }
        }
    }

    public final byte[] toByteArray() {
        byte[] buffer = null;
        int offset = 0;

        byte[] barray = new byte[length];

        byte[] currentChunk = null;

        int noChunks = chunks.size();

        for (int i = 0; i < noChunks; i++) {
            currentChunk
                    = (byte[]) (chunks.elementAt(i));

            for (int j = 0; j < currentChunk.length; j++) {
                barray[offset] = currentChunk[j];
                offset++;
            }

        }

        buffer = barray;

        return buffer;
    }
}
