package DortaVio;

import java.util.Hashtable;

/**
 * Counters of a protocol server: open connections and sessions per server, and the statements
 * run per database with their time and failures.
 */
class ServerStatistics
{
	private final Hashtable<String, Integer> connections = new Hashtable<String, Integer>();
	private final Hashtable<String, Integer> sessions = new Hashtable<String, Integer>();
	private final Hashtable<String, long[]> statements = new Hashtable<String, long[]>();

	public void connectionAdded(String server, int count)
	{
		connections.put(server, count);
	}

	public void connectionRemoved(String server, int count)
	{
		connections.put(server, count);
	}

	public void sessionAdded(String server, int count)
	{
		sessions.put(server, count);
	}

	public void sessionRemoved(String server, int count)
	{
		sessions.put(server, count);
	}

	/**
	 * Records a statement.
	 *
	 * @param protocol the protocol (MySQL)
	 * @param database the database
	 * @param path the database's connection
	 * @param user the user
	 * @param elapsed the time taken in milliseconds
	 * @param success whether it succeeded
	 */
	public void record(String protocol, String database, String path, String user, long elapsed, boolean success)
	{
		String key = protocol + ":" + database;
		synchronized (statements)
		{
			long[] s = statements.get(key);
			if (s == null)
			{
				s = new long[3];
				statements.put(key, s);
			}
			s[0]++;
			s[1] += elapsed;
			if (!success)
			{
				s[2]++;
			}
		}
	}

	public int getConnectionCount(String server)
	{
		Integer n = connections.get(server);
		return n == null ? 0 : n;
	}

	public int getSessionCount(String server)
	{
		Integer n = sessions.get(server);
		return n == null ? 0 : n;
	}

	/**
	 * The statements run, their total milliseconds and their failures, for a database.
	 */
	public long[] getStatementCounts(String protocol, String database)
	{
		long[] s = statements.get(protocol + ":" + database);
		return s == null ? new long[3] : s.clone();
	}
}
