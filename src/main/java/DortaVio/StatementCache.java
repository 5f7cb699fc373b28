package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The statements a connection prepared, by connection tag (the last {@value #MAX} of each).
 */
final class StatementCache
{
	static final int MAX = 100;
	private static final Hashtable<String, List<ParsedStatement>> CACHE = new Hashtable<String, List<ParsedStatement>>();

	private final String tag;

	public StatementCache(String tag)
	{
		this.tag = tag;
	}

	public void add(ParsedStatement statement)
	{
		synchronized (CACHE)
		{
			List<ParsedStatement> list = CACHE.get(tag);
			if (list == null)
			{
				list = new ArrayList<ParsedStatement>();
				CACHE.put(tag, list);
			}
			list.add(statement);
			if (list.size() > MAX)
			{
				list.remove(0);
			}
		}
	}

	public List<ParsedStatement> getStatements()
	{
		synchronized (CACHE)
		{
			List<ParsedStatement> list = CACHE.get(tag);
			return list == null ? new ArrayList<ParsedStatement>() : new ArrayList<ParsedStatement>(list);
		}
	}

	/**
	 * Forgets the statements of the connection.
	 */
	public void clear()
	{
		CACHE.remove(tag);
	}
}
