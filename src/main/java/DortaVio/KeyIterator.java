package DortaVio;

import java.util.Iterator;

/**
 * Goes through the keys of a map.
 */
public class KeyIterator implements Iterator<Object>
{
	private final Iterator<?> keys;

	public KeyIterator(Iterator<?> keys)
	{
		this.keys = keys;
	}

	@Override
	public boolean hasNext()
	{
		return keys.hasNext();
	}

	@Override
	public Object next()
	{
		return keys.next();
	}
}
