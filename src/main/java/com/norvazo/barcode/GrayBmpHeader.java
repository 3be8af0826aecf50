/*
 * Builds, at construction, a fixed command prefix, a signature block and a size-and-dimensions
 * header for a gray bitmap, and leaves the result in the public bytes array.
 */
package com.norvazo.barcode;

final class GrayBmpHeader
{
	private final byte[] commandPrefix =
	{ 0x1D, 0x28, 0x7A };
	private final byte[] signatureBytes =
	{ 0x47, 0x72, 0x61, 0x79, 0x42, 0x4D, 0x50, 0x20, 0x20, 0x20 };
	public byte[] bytes = null;

	private byte[] prefixField = commandPrefix;
	private byte[] signatureField = signatureBytes;
	private int totalSize = 0;
	private int infoHeaderSize = 0x28;
	private int planeCount = 0x04;
	private byte bitsPerPixel = 0x01;
	private byte compression = 0x01;
	private int width = 0;
	private int height = 0;

	public GrayBmpHeader(int width, int height)
	{
		// Counts one byte per two pixels of each row, rounding odd widths up, plus 14: width 5 and
		// height 3 give 3 × 3 + 14 = 23.
		totalSize = ((width + 1) / 2 * height) + 14;
		this.width = width;
		this.height = height;

		// After the two arrays, the fields are written in this order with widths 4, 2, 2, 1, 1, 4
		// and 4.
		ByteWriter bw = new ByteWriter();
		bw.writeArray(prefixField, 0, prefixField.length);
		bw.writeArray(signatureField, 0, signatureField.length);
		bw.writeIntBytes(totalSize, 4);
		bw.writeIntBytes(infoHeaderSize, 2);
		bw.writeIntBytes(planeCount, 2);
		bw.writeIntBytes(bitsPerPixel, 1);
		bw.writeIntBytes(compression, 1);
		bw.writeIntBytes(this.width, 4);
		bw.writeIntBytes(this.height, 4);

		// Copies exactly size() bytes, so bytes matches what was written.
		bytes = new byte[bw.size()];
		System.arraycopy(bw.toBytes(), 0, bytes, 0, bw.size());
	}
}
