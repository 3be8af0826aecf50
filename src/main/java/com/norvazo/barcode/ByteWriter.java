/*
 * Builds a little-endian byte sequence in a growing in-memory stream. Callers append fixed-width
 * integers and array slices, then read the result with toBytes or size. Each write method returns
 * true only when it wrote something.
 */
package com.norvazo.barcode;

import java.io.ByteArrayOutputStream;

/**
 *  Collects little-endian values in a byte buffer.
 */
final class ByteWriter {

    private ByteArrayOutputStream buffer = null;   // initialized in constructor

    public ByteWriter() {
        buffer = new ByteArrayOutputStream();
    }

    /** Writes the lowest _size bytes (1 to 4) of _val. */
    public final boolean writeIntBytes(int _val, int _size) {
        boolean retVal = false;

        int i;

        // Sizes outside 1 to 4 write nothing and return false.
        if (_size > 0 && 4 >= _size) {
            for (i = 0; i < _size; i++) {
                // The shift is 0, 8, 16, 24 bits, so the lowest byte goes first. For example,
                // 0x1234 with size 2 writes 0x34 and then 0x12.
                buffer.write((byte) (_val >> ((i << 3))));

            }

            retVal = true;
        }

        return retVal;
    }

    /** Writes the lowest 4 bytes of _val. */
    public final boolean writeLong(long _val) {
        boolean retVal = false;

        int i;

        for (i = 0; i < 4; i++) {
            // Any bits above the lowest 32 are dropped, and this method always returns true.
            buffer.write((byte) ((_val >> (i << 3)) & 0xFF));

        }

        retVal = true;

        return retVal;
    }

    public final boolean writeArray(byte[] _input, int _start, int _length) {
        boolean retVal = false;

        // Rejects a null or empty array, a negative start, a non-positive length, or a slice
        // running past the end, and writes nothing in those cases.
        if (_input != null && _input.length > 0 && _start >= 0 && _length > 0
                && _input.length >= _length
                && (_start + _length) <= _input.length) {

            buffer.write(_input, _start, _length);
            retVal = true;
        }

        return retVal;
    }

    public final byte[] toBytes() {
        return buffer.toByteArray();
    }

    public final  int size() {
        return buffer.size();
    }
}
