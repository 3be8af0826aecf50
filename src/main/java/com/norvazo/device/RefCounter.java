package com.norvazo.device;

/** Counts the users of one connection. */
public final class RefCounter
{
	private int users = 0;

	public final synchronized void acquire()
	{
		users++;
	}

	/** Never goes below zero. */
	public final synchronized void release()
	{
		if (users > 0)
		{
			users--;
		}
	}

	public final synchronized int count()
	{
		return users;
	}
}
