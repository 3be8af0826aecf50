package com.norvazo.device;

import com.norvazo.sdk.device.CommandManager;

/**
 * Queued command. The newest command becomes the current command of CommandManager, which the
 * connection's flush() sends.
 */
public final class Command
{
	private RawData data = null;

	public Command(RawData data)
	{
		this.data = data;
		CommandManager.getInstance().command = this;
	}

	/** The command bytes, an empty array when there are none. */
	public final byte[] getBytes()
	{
		byte[] bytes = (data == null) ? null : data.getBytes();
		return (bytes == null) ? new byte[0] : bytes;
	}
}
