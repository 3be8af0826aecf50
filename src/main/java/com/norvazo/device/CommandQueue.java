/*
 * First-in, first-out queue of Command objects shared between producer threads and blocking
 * consumers. put appends an item and wakes one waiter, and take waits until count is nonzero, then
 * removes the head. count mirrors the vector's size.
 */
package com.norvazo.device;

import java.util.Vector;

public final class CommandQueue
{
	private Vector items = null;
	private int count = 0;

	public CommandQueue()
	{
		items = new Vector(0);
		count = 0;
	}

    private synchronized void removeHead()
    {
        if (count > 0)
        {
            this.items.removeElementAt(0);
            this.items.trimToSize();
            count--;
        }
    }

	/** Blocks until an item is available and removes it. */
	public final synchronized Command take()
	{
		Command item;
		// The loop rechecks the count after each wakeup, and interrupts are swallowed, so take
		// keeps waiting.
		while (count == 0)
		{
			try
			{
				this.wait();
			}
			catch(InterruptedException e)
			{
			}
		}

		item = (Command)items.firstElement();
		removeHead();

		return item;
	}

	public final synchronized void put(Command item)
	{
		items.addElement(item);
		count++;
		// notify wakes a single waiting thread, matching the one item just added.
		this.notify();
	}
}
