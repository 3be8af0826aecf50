package com.norvazo.barcode;

/**
 * Fields of a BMP file header and BITMAPINFOHEADER as ImageBuffer writes them. The defaults are
 * the "BM" signature (0x4D42, written low byte first), a 40-byte info header and one plane.
 */
final class BitmapInfoHeader
{
	public int signature = 0x4D42;
	public long fileSize = 0L;
	public long dataOffset = 0L;
	public long headerSize = 40L;
	public long width = 0L;
	public long height = 0L;
	public int planes = 1;
	public int bitsPerPixel = 0;
	public long imageSize = 0L;
	public long xPixelsPerMeter = 0L;
	public long yPixelsPerMeter = 0L;
	public long colorsUsed = 0L;
	public long colorsImportant = 0L;
}
