package DortaVio;

import java.util.HashMap;

/**
 * Shares the strings made from the text of a buffer (for example the current path of a reader):
 * the same text gives the same String instance, so repeated paths are not allocated again.
 * The pool forgets its strings when it holds more than its limit.
 */
public class StringPool
{
	private final HashMap<String, String> pool;
	private final int limit;

	/**
	 * @param capacity the number of thousands of strings the pool is sized for.
	 * @param factor the factor of the capacity past which the pool is emptied.
	 */
	public StringPool(int capacity, int factor)
	{
		this.limit = Math.max(1, capacity * 1000 * Math.max(1, factor));
		this.pool = new HashMap<String, String>(Math.max(16, capacity * 1000));
	}

	/** The shared string with the text of the buffer. */
	public String intern(CharSequence text)
	{
		String key = text.toString();
		String shared = pool.get(key);
		if (shared == null)
		{
			if (pool.size() >= limit)
				pool.clear();
			pool.put(key, key);
			shared = key;
		}
		return shared;
	}

	public int size()
	{
		return pool.size();
	}
}
