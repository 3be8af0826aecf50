package com.norvazo.barcode;

import java.util.Arrays;

public final class ImageEncoder extends com.norvazo.barcode.ImageBuffer{

    /**
     * ImageBuffer keeps the pixels only when their length equals width * height. Dithering, when
     * requested, changes the copy in place.
     */
    public ImageEncoder(
            byte[] pixels,
            int width,
            int height,
            boolean ditherImage
    ) {
        super(pixels, width, height);

        if (ditherImage)
        {
            ditherImage();
        }
    }

    /**
     * Returns the ReceiptTextHeader bytes followed by a 4-bit bitmap, or an empty array when the
     * image is invalid.
     */
    public byte[]
    encodeFrame(int textLineScale, boolean pad5x)
    {

        byte[] frame = new byte[0];
        int w = width;
        int h = height;
        byte[] image = pixels;

        if (isValid())
        {
            // without the flag the image is padded to at least 21 rows
            if (!pad5x && h < 21)
                h = 21;

            // Padding rows are filled with 255 and the original rows stay at the top. For example,
            // width 10 and height 5 become 210 bytes, of which the last 160 are 255.
            if (h > height)
            {
                image = new byte[w * h];
                Arrays.fill(image, (byte)255);
                System.arraycopy(pixels, 0, image, 0, height * w);
            }

            ReceiptTextHeader bufHead=
            new ReceiptTextHeader(pad5x, textLineScale);

            byte[] header = bufHead.bytes;
            byte[] cmd = wrapBitmap(image, w, h);

            frame = new byte[header.length + cmd.length];

            if (frame.length > 0) {
                if (header != null && header.length > 0) {
                    System.arraycopy(header, 0,
                            frame, 0,
                            header.length);
                }
                if (cmd != null && cmd.length > 0) {
                    System.arraycopy(cmd, 0,
                            frame, header.length,
                            cmd.length);
                }
            } else {
                frame = new byte[0];
            }
        }
        return frame;
    }

    /**
     * With flipY, columns are cropped to fit maxWidthDots and the image is turned 180 degrees. For
     * example, width 100, alignment 50 and maxWidthDots 120 give offsetX 30 and w 70, and the
     * rightmost 30 source columns are dropped.
     */
    public byte[] rotateImage(boolean flipY, int alignment, int maxWidthDots) {
        byte[] rotated = new byte[0];
        int offsetX = 0;
        int w = width;
        int h = height;
        byte[] image = pixels;
        int padding = 0;
        if (flipY)
        {
            // quantity of columns to skip when copying subset of image
            if (alignment > 0 && width + alignment > maxWidthDots)
                offsetX = width + alignment - maxWidthDots;

            else if (width > maxWidthDots)
                offsetX = width - maxWidthDots;
            // Nothing is left after cropping, so the result is empty.
            if (offsetX >= width)
                return rotated;
            w = width - offsetX;
        }

        // 1 for an odd width, 0 for an even one.
        padding = w % 2;

        if (isValid())
        {
            // Only with alignment equal to -1 (flipped) or -3 (not flipped) is the width
            // rounded up to an even number.
            if ((flipY && alignment == -1) || (!flipY && alignment == -3))
                w += padding;
            // rotate image
            if (flipY)
            {
                image = new byte[w * h];
                // When padded, source x maps to column w-1-x, so the extra column is column 0 and
                // keeps the value 255.
                Arrays.fill(image, (byte)255);
                for (int y = 0; y < h; y++)
                {
                    final int yf = y * width;
                    final int yr = ((h - 1 - y) * w) + (w - 1);
                    for(int x = 0; x < width - offsetX; x++)
                    {
                        image[yr - x] = pixels[yf + x];
                    }
                }
            }
            // pad the left-hand side of the image
            else if (w > width)
            {
                // The single padding column sits at the left of each row and is 255.
                image = new byte[w * h];
                Arrays.fill(image, (byte)255);
                for (int y = 0; y < h; y++)
                {
                    final int yf = y * width;
                    final int yr = (y * w) + padding;

                    for(int x = 0; x < width; x++)
                    {
                        image[yr + x] = pixels[yf + x];
                    }
                }
            }
            GrayBmpHeader imgHead=new GrayBmpHeader(w,h);
            byte[] header = imgHead.bytes;
            // Packed tightly without row alignment, and the values are inverted.
            byte[] cmd = packNibbles(image, w, h, false);

            rotated = new byte[header.length + cmd.length];

            if (rotated.length > 0) {
                if (header != null && header.length > 0) {
                    System.arraycopy(header, 0,
                            rotated, 0,
                            header.length);
                }
                if (cmd != null && cmd.length > 0) {
                    System.arraycopy(cmd, 0,
                            rotated, header.length,
                            cmd.length);
                }
            } else {
                rotated = new byte[0];
            }
        }
        return rotated;
    }
}
