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
    encodeFrame(int RCSInt, boolean _5pxPlaneRendering)
    {

        int textLineScale = RCSInt;
        boolean pad5x = _5pxPlaneRendering;

        byte[] setImageMemoryPlane_Params_frame = new byte[0];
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

            byte[] header = bufHead.bitmap;
            byte[] cmd = wrapBitmap(image, w, h);

            setImageMemoryPlane_Params_frame = new byte[header.length + cmd.length];

            if (setImageMemoryPlane_Params_frame.length > 0) {
                if (header != null && header.length > 0) {
                    System.arraycopy(header, 0,
                            setImageMemoryPlane_Params_frame, 0,
                            header.length);
                }
                if (cmd != null && cmd.length > 0) {
                    System.arraycopy(cmd, 0,
                            setImageMemoryPlane_Params_frame, header.length,
                            cmd.length);
                }
            } else {
                setImageMemoryPlane_Params_frame = new byte[0];
            }
        }
        return setImageMemoryPlane_Params_frame;
    }

    /**
     * With flipY, columns are cropped to fit nPixelMax and the image is turned 180 degrees. For
     * example, width 100, nTotalpixelX 50 and nPixelMax 120 give offsetX 30 and w 70, and the
     * rightmost 30 source columns are dropped.
     */
    public byte[] rotateImage(boolean flipY, int nTotalpixelX, int nPixelMax) {
        byte[] rotateImage_Params_imageBuffer = new byte[0];
        int offsetX = 0;
        int w = width;
        int h = height;
        byte[] image = pixels;
        int padding = 0;
        if (flipY)
        {
            // quantity of columns to skip when copying subset of image
            if (nTotalpixelX > 0 && width + nTotalpixelX > nPixelMax)
                offsetX = width + nTotalpixelX - nPixelMax;

            else if (width > nPixelMax)
                offsetX = width - nPixelMax;
            // Nothing is left after cropping, so the result is empty.
            if (offsetX >= width)
                return rotateImage_Params_imageBuffer;
            w = width - offsetX;
        }

        // 1 for an odd width, 0 for an even one.
        padding = w % 2;

        if (isValid())
        {
            // Only with nTotalpixelX equal to -1 (flipped) or -3 (not flipped) is the width
            // rounded up to an even number.
            if ((flipY && nTotalpixelX == -1) || (!flipY && nTotalpixelX == -3))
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
            byte[] header = imgHead.bitmap;
            // Packed tightly without row alignment, and the values are inverted.
            byte[] cmd = packNibbles(image, w, h, false);

            rotateImage_Params_imageBuffer = new byte[header.length + cmd.length];

            if (rotateImage_Params_imageBuffer.length > 0) {
                if (header != null && header.length > 0) {
                    System.arraycopy(header, 0,
                            rotateImage_Params_imageBuffer, 0,
                            header.length);
                }
                if (cmd != null && cmd.length > 0) {
                    System.arraycopy(cmd, 0,
                            rotateImage_Params_imageBuffer, header.length,
                            cmd.length);
                }
            } else {
                rotateImage_Params_imageBuffer = new byte[0];
            }
        }
        return rotateImage_Params_imageBuffer;
    }
}
