package com.norvazo.sdk.device;

/** Holds the command currently being sent to the printer. */
public final class CommandManager
{
	private static CommandManager instance = new CommandManager();

	/** The current command (a Command), or null before the first one. */
	public volatile Object command = null;

	private CommandManager()
	{
	}

	public static CommandManager getInstance()
	{
		return instance;
	}
}
