package DortaVio;

import java.nio.charset.Charset;

/**
 * The context a command of a connection runs in. The engine's connections are contexts; a client
 * session of the remoting server is one too and gives the per-client answers: its charset, its
 * current database, whether it is busy, where answers are written and the key answers are
 * enciphered with (none by default).
 */
interface ConnectionContext
{
	/** The charset of the client's text. */
	default Charset getCharset()
	{
		return CollationInfo.DEFAULT_CHARSET;
	}

	/** Marks the session busy or idle. */
	default void setState(SessionState state)
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** Notes the time of the last command. */
	default void setLastActivity(long time)
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** Ends the session. */
	default void stop()
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** Gives the session the server's users and databases. */
	default void setCatalog(DatabaseCatalog catalog)
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/**
	 * Makes a database the current one.
	 *
	 * @return false when it does not exist or the user may not use it
	 */
	default boolean useDatabase(String name)
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** Where answers are written: whole packets, numbered on the way. */
	default PacketSender getOutputStream()
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** Where answers are written; see {@link #getOutputStream()}. */
	default PacketSender getOutput()
	{
		return getOutputStream();
	}

	/** The collation id of the client's text. */
	default int getEncoding()
	{
		return 33;
	}

	/** The state of the client's session. */
	default SessionInfo getSession()
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** The databases the session may use. */
	default DatabaseCatalog getDatabases()
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** The cipher answers are enciphered with ("AES/CBC/PKCS5Padding"); null for none. */
	default String getAlgorithm()
	{
		return null;
	}

	/** The key answers are enciphered with; null for none. */
	default byte[] getKey()
	{
		return null;
	}

	/** The initialisation vector for the key. */
	default byte[] getIv()
	{
		return null;
	}

	/** The id of the client's connection, as written in the log. */
	default String getIdentity()
	{
		throw new UnsupportedOperationException(Messages.get("Not a client session."));
	}

	/** The most rows a result sends (sql_select_limit); 0 for no limit. */
	default int getMaxRows()
	{
		return 0;
	}

	/** The name of the current database; null when none is selected. */
	default String getDefaultDatabase()
	{
		return getSession().getDatabaseName();
	}

	/** Whether the database exists and the user may use it. */
	default boolean hasDatabase(String name)
	{
		DatabaseCatalog catalog = getDatabases();
		SessionInfo state = getSession();
		DatabaseObject db = catalog == null || StringUtils.isNullOrEmpty(name) ? null : catalog.getDatabase(name);
		return db != null && state.user != null && catalog.hasAccess(db.getName(), state.user.getName());
	}

	/** Where the connection writes its log; null when it keeps none (a client session of the remoting server). */
	default LogWriter getLogger()
	{
		return null;
	}

	/** The counters of the server the client is connected to; null when it keeps none. */
	default ServerStatistics getStatistics()
	{
		return null;
	}
}
