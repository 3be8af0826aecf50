package com.norvazo.barcode;

/** Implements functionality related to the processing of image data.
 */
public class ImageBuffer {
    /**
     * Palette entry j is 16 * j, for example 48 for j = 3. Entry 15 is overridden to 0xFF.
     */
    private static final int GRAYSCALE_LEVEL = 16; // step between palette gray values

    /** byte array containing image pixel data.
     */
    protected byte[] pixels = new byte[0];

    /** Width of the image in logical units.
     */
    protected int width = 0;

    /** Height of the image in logical units.
     */
    protected int height = 0;

    // 4x4 dither matrices; only the first one is used
    private static final byte[][] dither_matrix =
            {
                    {
                            0, 8, 2, 10,
                            12, 4, 14, 6,
                            3, 11, 1, 9,
                            15, 7, 13, 5
                    },
                    {
                            11, 4, 6, 9,
                            12, 0, 2, 14,
                            7, 8, 10, 5,
                            3, 15, 13, 1
                    },
                    {
                            6, 7, 8, 9,
                            5, 0, 1, 10,
                            4, 3, 2, 11,
                            15, 14, 13, 12
                    },

            };

    /**   Constructor.  The data is only taken if its length equals width * height.
     *  @param pixels byte array encoding the image to output
     *  @param width width of the image (in pixel units)
     *  @param height height of the image (in pixel units)
     */
    public ImageBuffer(
            byte[] pixels,
            int width,
            int height
    ) {
        // When the check fails, the fields keep the empty array and zero sizes, so isValid()
        // returns false.
        if (pixels != null && pixels.length > 0
                && width > 0
                && height > 0
                && pixels.length == (width *
                height)) {
            this.pixels = new byte[pixels.length];

            // copy entries from source array
            System.arraycopy(pixels, 0, this.pixels, 0, pixels.length);
            this.width = width;
            this.height = height;
        }
    }

    public static byte[] createHeader(
            int threshold,
            int brightness,
            int contrast,
            int gammaCorrection,
            int ditherMethod) {
        return new WaterMarkHeader(threshold,brightness,contrast,gammaCorrection,ditherMethod).bytes;
    }

    /** Builds a 4-bit grayscale bitmap file from the pixel data. */
    protected static byte[] wrapBitmap(
            byte[] pixels,
            int w,
            int h
    ) {
        // Rows are padded to 4 bytes and not inverted, as the bitmap format requires.
        byte[] nibbles = packNibbles(pixels, w, h, true);
        BitmapInfoHeader bih = null;

        ByteWriter writer = null;

        byte[] bmih = null;
        byte[] grayPalette = null;
        byte[] grayscale = null;

        int i = 0;

        bih = new BitmapInfoHeader();
        // file and info headers followed by a 16-entry palette
        bih.dataOffset = 118L;
        bih.fileSize = bih.dataOffset + nibbles.length;
        bih.width = w;
        // A negative height in a BMP marks the rows as stored top-down.
        bih.height = -h;
        bih.bitsPerPixel = 4;
        bih.imageSize = nibbles.length;
        bih.colorsUsed = 16L;
        bih.colorsImportant = 16L;

        writer = new ByteWriter();

        writer.writeIntBytes(bih.signature, 2);
        writer.writeLong(bih.fileSize);
        writer.writeIntBytes(0, 2);
        writer.writeIntBytes(0, 2);
        writer.writeLong(bih.dataOffset);
        writer.writeLong(bih.headerSize);
        writer.writeLong(bih.width);
        writer.writeLong(bih.height);
        writer.writeIntBytes(bih.planes, 2);
        writer.writeIntBytes(bih.bitsPerPixel, 2);
        // Compression 0 means uncompressed pixel data.
        writer.writeLong(0L);
        writer.writeLong(bih.imageSize);
        writer.writeLong(bih.xPixelsPerMeter);
        writer.writeLong(bih.yPixelsPerMeter);
        writer.writeLong(bih.colorsUsed);
        writer.writeLong(bih.colorsImportant);

        bmih = new byte[writer.size()];
        System.arraycopy( writer.toBytes(), 0,
                bmih, 0,
                writer.size());

        // gray palette: 16 entries of 4 bytes each
        grayPalette = new byte[16 * 4];

        for (int j = 0, k = 0; j < 16; j++, k += 4) {
            // For j of 8 and above the cast wraps to a negative byte, but the bit pattern stays 16
            // * j.
            byte B = (byte) (GRAYSCALE_LEVEL * j);

            // last entry is full white
            if (j == 15)
                B = (byte) 0xFF;

            grayPalette[k] = B; // blue

            grayPalette[k + 1] = B; // green
            grayPalette[k + 2] = B; // red

            grayPalette[k + 3] = 0; // reserved

        }

        grayscale = new byte[bmih.length + grayPalette.length + nibbles.length];

        System.arraycopy(bmih, 0, grayscale, i, bmih.length);
        i += bmih.length;

        System.arraycopy(grayPalette, 0, grayscale, i, grayPalette.length);
        i += grayPalette.length;

        System.arraycopy(nibbles, 0, grayscale, i, nibbles.length);

        return grayscale;

    }

    /**
     * Packs the upper nibbles of two horizontal pixels into one byte.
     * @param pixels source pixels
     * @param w width in pixels
     * @param h height in pixels
     * @param alignRowBytes true to pad rows to 4 bytes, false to pack rows tightly and invert the values
     * @return packed pixel data
     */
    protected static byte[] packNibbles(
            byte[] pixels,
            int w,
            int h,
            boolean alignRowBytes
    ) {
        byte packedNibbles[] = null;

        int source = 0;
        int dest = 0;
        int invert = 0xF0;
        int intervalMarker = 0;
        // Row length in bytes at 4 bits per pixel, rounded up to a multiple of 4. For example, w =
        // 5 gives 4 bytes here and 3 tightly packed.
        int widthRawByte = (((w << 2) + 31) / 32) << 2;   // DWORD boundary grey 4-bit
        int widthPackedByte = ((w + 1) >> 1);
        int y, x;

        // determine whether to align to 4 byte boundaries or pack bytes as much as possible
        if (alignRowBytes) {
            intervalMarker = widthRawByte;
        } else {
            intervalMarker = widthPackedByte;
        }

        packedNibbles = new byte[(h * intervalMarker)];

        for (y = 0; y < h; y++) {
            // pack two horizontals pixels into one byte
            for (x = 0; x < w; x++) {
                // Only the upper 4 bits are kept. An even x fills the high nibble and the next odd
                // x fills the low nibble of the same byte.
                int next_value = pixels[source + x] & 0xF0;

                if ((x % 2) == 0) {
                    if (!alignRowBytes) {
                        // Inversion maps v to 0xF0 - v, for example 0x30 to 0xC0 and 0xF0 to 0.
                        next_value = invert - next_value;
                    }
                    packedNibbles[dest + (x >> 1)] = (byte) next_value;
                } else {
                    int low = alignRowBytes ? next_value >> 4 : (invert - next_value) >> 4;
                    packedNibbles[dest + (x >> 1)] |= (byte) low;
                }

            }

            // Advances by the padded row length. Padding bytes stay 0.
            dest += intervalMarker;
            source += w;
        }
        return packedNibbles;

    }

    /**  Checks that the pixel data matches the width and height.
     * @return <code>true</code> if valid, <code>false</code> otherwise.
     */
    protected final boolean isValid() {
        int pixelWidth = this.width;
        int pixelHeight = this.height;
        byte[] imageData = this.pixels;

        return (imageData != null && imageData.length > 0
                && pixelWidth > 0
                && pixelHeight > 0
                && imageData.length == (pixelWidth *
                pixelHeight));
    }

    /**
     * Dithers the pixels in place to 16 gray levels.
     * @return 0 on success, 1104 if the image is invalid
     */
    public final int ditherImage() {
        final int w = this.width;
        final int h = this.height;
        final byte[] imageData = this.pixels;

        int err = 0;
        // An invalid image is left unchanged and 1104 is returned.
        if (isValid()) {
            int i = 0;
            for (int y = 0; y < h; y++) {

                for (int x = 0; x < w; x++, i++) {
                    int value = imageData[i] & 0xFF;
                    int ditherOffset = 0;
                    int pixel = dither_matrix[ditherOffset][((y % 4) << 2) + (x % 4)];
                    // Matrix values 0 to 15 shift the pixel by -16 to +14. For example, 100 with
                    // matrix value 8 stays 100, which is 0x64, and quantizes to 0x60.
                    value += (pixel << 1) - 16;
                    int rgb;
                    // Results at or below 0 clamp to 0, and results at or above 255 clamp to 255.
                    if (value <= 0)
                        rgb = 0;

                    else if (255 <= value)
                        rgb = 255;
                    else {
                        rgb = value & 0xF0;

                        // the highest level becomes full white
                        if (rgb == 0xF0)
                            rgb = 0x100 - 1;
                    }

                    imageData[i] = (byte) rgb;

                }
            }
        } else
            err = 1104;

        return err;

    }


}
