package DortaVio;

import java.util.Map;

/**
 * Helpers for reading maps of request parameters.
 */
public class MapUtils
{
	private MapUtils()
	{
	}

	/** The keys of a map (none for null). */
	public static KeyIterator keys(Map map)
	{
		return new KeyIterator(map == null ? java.util.Collections.emptyIterator() : map.keySet().iterator());
	}

	/** The value of a key: a single-element array gives its element, a longer array a list of them. */
	public static Object get(Map map, Object key)
	{
		Object value = map == null ? null : map.get(key);
		if (value instanceof Object[])
		{
			Object[] array = (Object[])value;
			if (array.length == 1)
				return array[0];
			return java.util.Arrays.asList(array);
		}
		return value;
	}
}
