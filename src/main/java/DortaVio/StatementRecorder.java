package DortaVio;

import java.util.Hashtable;

/**
 * Remembers the last statement each connection ran (for the process list).
 */
final class StatementRecorder
{
	private static final Hashtable<String, String> LAST = new Hashtable<String, String>();

	private final String connectionId;

	public StatementRecorder(String connectionId)
	{
		this.connectionId = connectionId;
	}

	public void record(ParsedStatement statement)
	{
		String sql = statement.getSql();
		LAST.put(connectionId, sql == null ? "" : sql);
	}

	/**
	 * The last statement of a connection, or null.
	 */
	public static String lastOf(String connectionId)
	{
		return LAST.get(connectionId);
	}

	public static void forget(String connectionId)
	{
		LAST.remove(connectionId);
	}
}
