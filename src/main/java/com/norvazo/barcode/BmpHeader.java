package com.norvazo.barcode;

/**
 * Size and depth of the image MonochromeBitmap is converting: width and height in pixels and the
 * bits per pixel of the source data.
 */
final class BmpHeader
{
	public int width = 0;
	public int height = 0;
	public int bitCount = 0;
}
