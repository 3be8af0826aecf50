/*
 * Builds, at construction, a short command held in bytes: a three-byte prefix, a mode byte chosen
 * by cutMode, and five single bytes whose second and third are the last two decimal digits of
 * offsetMode.
 */
package com.norvazo.barcode;

final class ReceiptTextHeader
{
	private final byte[] headerBytes =
	{ 0x1D, 0x44, 0x30 };

	public byte[] bytes = null;

	private byte[] headerField = headerBytes;
	private byte modeChar = 0x43;
	private byte fixedChar1 = 0x30;
	private byte tensChar = 0x30;
	private byte onesChar = 0x31;
	private byte fixedChar2 = 0x34;
	private byte fixedChar3 = 0x31;

	public ReceiptTextHeader(boolean cutMode, int offsetMode)
	{
		// offsetMode 47 gives '4' and '7'; 123 keeps only its last two digits, giving '2' and '3'.
		byte tens = (byte) (((offsetMode % 100 / 10) + 0x30));
		byte ones = (byte) ((offsetMode % 10) + 0x30);

		modeChar = (byte) (cutMode ? 0x43 : 0x53);
		tensChar = ((tens < 0x20) || (0x7e < tens)) ? 0x30 : tens;
		onesChar = ((ones < 0x20) || (0x7e < ones)) ? 0x30 : ones;
		fixedChar2 = 0x34;

		ByteWriter bw = new ByteWriter();
		bw.writeArray(headerField, 0, headerField.length);
		bw.writeIntBytes(modeChar, 1);
		bw.writeIntBytes(fixedChar1, 1);
		bw.writeIntBytes(tensChar, 1);
		bw.writeIntBytes(onesChar, 1);
		bw.writeIntBytes(fixedChar2, 1);
		bw.writeIntBytes(fixedChar3, 1);

		bytes = new byte[bw.size()];
		System.arraycopy(bw.toBytes(), 0, bytes, 0, bw.size());
	}
}
