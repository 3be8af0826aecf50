package com.norvazo.device;

/** Registry entry of one open connection, named by its key ("IP_", "BD_ADDR_" prefix or USB name). */
public final class ConnectionEntry
{
	public String key = null;
}
