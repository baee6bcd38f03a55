package com.calverel.library.rtsp;

import java.util.Stack;

/**
 * A stack of SendPacket guarded by a private lock. A maxSize of zero or below means no size check
 * is made.
 */
public class BoundedStack
{
	private static final int DEFAULT_CAPACITY = 10;

	private Stack<SendPacket> stack = new Stack<>();

	private final Object lock = new Object();

	private int maxSize;

	BoundedStack()
	{
		this.maxSize = DEFAULT_CAPACITY;
	}

	BoundedStack(int maxSize)
	{
		this.maxSize = maxSize;
	}

	/**
	 * Null items are ignored, and so is an item whose id equals the current top's id, so repeated
	 * consecutive pushes collapse into one entry.
	 */
	public void push(SendPacket item)
	{
		synchronized (lock)
		{
			if (item != null && !isTopEqual(item))
			{
				if (maxSize > 0 && stack.size() >= maxSize)
				{
					stack.remove(0);
				}
				stack.push(item);
			}
		}
	}

	public boolean isTopEqual(SendPacket item)
	{
		synchronized (lock)
		{
			boolean result = false;
			if (!stack.empty() && stack.peek().getMsgId() == item.getMsgId())
			{
				result = true;
			}
			return result;
		}
	}

	/**
	 * java.util.Stack throws EmptyStackException when empty, so check hasItems() first.
	 */
	public SendPacket pop()
	{
		synchronized (lock)
		{
			return stack.pop();
		}
	}

	public boolean hasItems()
	{
		synchronized (lock)
		{
			return stack.size() != 0;
		}
	}

	public void clear()
	{
		synchronized (lock)
		{
			stack.clear();
		}
	}

	public int size()
	{
		synchronized (lock)
		{
			return stack.size();
		}
	}
}
