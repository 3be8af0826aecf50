package com.norvazo.device;

/**
 * Error of the connection layer. Carries a numeric code (for example 1001 unsupported connection
 * type, 1002 address already open, 1009 I/O failure, 201 cover open, 203 paper empty, 108 error
 * status) or only a message; a message-only error has code 0.
 */
public class DeviceException extends Exception
{
	private static final long serialVersionUID = 1L;

	private int errorCode = 0;

	public DeviceException(int errorCode)
	{
		super("Device error " + errorCode);
		this.errorCode = errorCode;
	}

	public DeviceException(String message)
	{
		super(message);
	}

	public final int getErrorCode()
	{
		return this.errorCode;
	}
}
