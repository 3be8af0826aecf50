package com.norvazo.barcode;

/**
 * One bitmap to print or store. An uncompressed job carries the converted image in bitmap, a
 * compressed one carries the encoder of its 4-bit frame. Sizes are in dots; alignment is a dot
 * position or -1 left, -2 center, -3 right.
 */
final class BitmapJob
{
	public MonochromeBitmap bitmap = null;
	public ImageEncoder encoder = null;
	public boolean compressed = false;
	public int widthPixels = 0;
	public int heightPixels = 0;
	public int rowStride = 0;
	public int rowCount = 0;
	public int alignment = 0;
}
