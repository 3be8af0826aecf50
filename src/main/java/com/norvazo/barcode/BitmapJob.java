package com.norvazo.barcode;

/**
 * One bitmap to print or store. An uncompressed job carries the converted image in bitmap, a
 * compressed one carries the encoder of its 4-bit frame. Sizes are in dots; alignment and offset
 * are a dot position or -1 left, -2 center, -3 right.
 */
final class BitmapJob
{
	public MonochromeBitmap bitmap = null;
	public ImageEncoder encoder = null;
	public boolean compressed = false;
	/** Page mode: print the frame as a raster image (GS ( L) instead of 24-dot strips. */
	public boolean useRaster = false;
	public int widthPixels = 0;
	public int heightPixels = 0;
	public int rowStride = 0;
	public int rowCount = 0;
	public int alignment = 0;
	/** Page mode width, height and horizontal offset. */
	public int width = 0;
	public int height = 0;
	public int offset = 0;
}
