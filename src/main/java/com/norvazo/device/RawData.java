package com.norvazo.device;

/** Bytes of one command as handed to sendCommand. */
public final class RawData
{
	private byte[] data = null;

	public RawData(byte[] data)
	{
		this.data = data;
	}

	public final byte[] getBytes()
	{
		return this.data;
	}
}
