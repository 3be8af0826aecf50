/*
 * Builds, at construction, a command held in bytes from a fixed prefix and text block, a length
 * field, a position byte, a two-character quantity, and three 16-bit values written as hex text.
 */
package com.norvazo.barcode;

final class WaterMarkHeader
{
	private final byte[] commandPrefix =
	{ 0x1D, 0x28, 0x7A };
	private final byte[] watermarkText =
	{ 0x57, 0x61, 0x74, 0x65, 0x72, 0x4D, 0x61, 0x72, 0x6B, 0x20 };
	private final byte[] zeroPadA =
	{ 0x30, 0x30, 0x30, 0x30 };
	private final byte[] zeroPadB =
	{ 0x30, 0x30, 0x30, 0x30 };
	private final byte[] zeroPadC =
	{ 0x30, 0x30, 0x30, 0x30 };
	public byte[] bytes = null;

	private byte[] prefixField = commandPrefix;
	private byte[] textField = watermarkText;
	private int lengthField = 0x0f;
	private byte sequence = 0x01;
	private byte tensChar = 0x4C;
	private byte onesChar = 0x31;
	private byte[] valueX = zeroPadA;
	private byte[] valueY = zeroPadB;
	private byte[] valueZ = zeroPadC;

	/**
	 * Any argument out of range (position 0 to 1, qty 1 to 20, x, y, z 0 to 0xFFFF) returns early
	 * and leaves bytes null, so callers must check it.
	 */
	public WaterMarkHeader(int position, int qty, int x, int y, int z)
	{
		if ((position < 0) || (1 < position))
			return;
		if ((qty <= 0) || (20 < qty))
			return;
		if ((x < 0) || (0xffff < x))
			return;
		if ((y < 0) || (0xffff < y))
			return;
		if ((z < 0) || (0xffff < z))
			return;

		sequence = (byte) position;
		// qty becomes two decimal characters: 7 gives '0' and '7', and 20 gives '2' and '0'.
		tensChar = (byte) (((qty % 100 / 10) + 0x30));
		onesChar = (byte) ((qty % 10) + 0x30);

		// Each value becomes exactly four uppercase hex characters because the checks above cap it
		// at 0xFFFF, so indexes 0 to 3 used below always exist.
		valueX = String.format("%1$04X", x).getBytes();
		valueY = String.format("%1$04X", y).getBytes();
		valueZ = String.format("%1$04X", z).getBytes();

		ByteWriter bw = new ByteWriter();
		bw.writeArray(prefixField, 0, prefixField.length);
		bw.writeArray(textField, 0, textField.length);
		// lengthField keeps its initial 0x0f; only the sequence byte, the digits and the three
		// values depend on the arguments.
		bw.writeIntBytes(lengthField, 4);
		bw.writeIntBytes(sequence, 1);
		bw.writeIntBytes(tensChar, 1);
		bw.writeIntBytes(onesChar, 1);
		// Characters are written last first: x of 0x12AB formats as "12AB" and is written as 'B',
		// 'A', '2', '1'.
		bw.writeArray(valueX, 3, 1);
		bw.writeArray(valueX, 2, 1);
		bw.writeArray(valueX, 1, 1);
		bw.writeArray(valueX, 0, 1);
		bw.writeArray(valueY, 3, 1);
		bw.writeArray(valueY, 2, 1);
		bw.writeArray(valueY, 1, 1);
		bw.writeArray(valueY, 0, 1);
		bw.writeArray(valueZ, 3, 1);
		bw.writeArray(valueZ, 2, 1);
		bw.writeArray(valueZ, 1, 1);
		bw.writeArray(valueZ, 0, 1);

		bytes = new byte[bw.size()];
		System.arraycopy(bw.toBytes(), 0, bytes, 0, bw.size());
	}
}
