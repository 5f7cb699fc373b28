package DortaVio;

import java.nio.charset.Charset;
import java.util.Hashtable;

/**
 * A logged-in client of the remoting server: its session state, the databases it may use, its
 * charset (from character_set_client), and the writer its answers go through.
 */
final class SessionMonitor extends ClientSession implements ConnectionContext
{
	private final AbstractConnection connection;
	private final SessionInfo state;
	private final ConnectionInfo info;
	private final PacketSender sender;
	private final Hashtable<String, String> settings;
	private final PacketSender output;
	private DatabaseCatalog catalog;

	public SessionMonitor(AbstractConnection connection, SessionInfo state, ConnectionInfo info, PacketSender sender,
			Hashtable<String, String> settings)
	{
		this.connection = connection;
		this.state = state;
		this.info = info;
		this.sender = sender;
		this.settings = settings == null ? new Hashtable<String, String>() : settings;
		this.catalog = info.catalog;
		state.databases = info.catalog;
		this.output = new PacketSender(sender.getProtocol())
		{
			@Override
			public void write(byte[] data, int offset, int length)
			{
				byte[] b = new byte[length];
				System.arraycopy(data, offset, b, 0, length);
				SessionMonitor.this.sender.send(b);
			}
		};
		CollationInfo ci = CollationInfo.forId(sender.getProtocol().getClientCollation());
		String cs = ci == null ? "utf8" : ci.getCharacterSetName();
		state.variables.put("character_set_client", cs);
		state.variables.put("character_set_connection", cs);
		state.variables.put("character_set_results", cs);
		state.variables.put("collation_connection", ci == null ? "utf8_general_ci" : ci.getCollationName());
		state.variables.put("autocommit", "1");
	}

	@Override
	public SessionInfo getSession()
	{
		return state;
	}

	public AbstractConnection getConnection()
	{
		return connection;
	}

	public Hashtable<String, String> getSettings()
	{
		return settings;
	}

	public DatabaseCatalog getCatalog()
	{
		return catalog;
	}

	@Override
	public DatabaseCatalog getDatabases()
	{
		return catalog;
	}

	@Override
	public int getEncoding()
	{
		CollationInfo ci = CollationInfo.forName(state.variables.get("collation_connection"));
		return ci == null ? sender.getProtocol().getClientCollation() : ci.getId();
	}

	@Override
	public void setCatalog(DatabaseCatalog catalog)
	{
		this.catalog = catalog;
		state.databases = catalog;
	}

	@Override
	public boolean useDatabase(String name)
	{
		if (StringUtils.isNullOrEmpty(name) || catalog == null)
		{
			return false;
		}
		DatabaseObject db = catalog.getDatabase(name);
		if (db == null || state.user == null || !catalog.hasAccess(db.getName(), state.user.getName()))
		{
			return false;
		}
		state.database = db;
		connection.setCatalogName(db.getName());
		return true;
	}

	@Override
	public Charset getCharset()
	{
		CollationInfo ci = CollationInfo.forName(state.variables.get("character_set_client"));
		return ci == null ? CollationInfo.DEFAULT_CHARSET : ci.getCharset();
	}

	/**
	 * The charset results are written in (character_set_results; the client's when unset).
	 */
	public Charset getResultCharset()
	{
		CollationInfo ci = CollationInfo.forName(state.variables.get("character_set_results"));
		return ci == null ? getCharset() : ci.getCharset();
	}

	@Override
	public PacketSender getOutputStream()
	{
		return output;
	}

	public PacketSender getSender()
	{
		return sender;
	}

	@Override
	public void stop()
	{
		setState(SessionState.Idle);
		state.database = null;
	}

	@Override
	public String getHost()
	{
		return connection.getHost();
	}

	@Override
	public String getPort()
	{
		return connection.getPort();
	}

	@Override
	public String getUserName()
	{
		return state.user == null ? "" : state.user.getName();
	}

	@Override
	public String getDatabase()
	{
		return state.getDatabaseName();
	}

	@Override
	public void close()
	{
		connection.disconnect();
	}

	@Override
	public String getIdentity()
	{
		return connection.getConnectionId();
	}

	/**
	 * The session's sql_select_limit; 0 when it is not set or is larger than a result can be.
	 */
	@Override
	public int getMaxRows()
	{
		String limit = state.variables.get("sql_select_limit");
		try
		{
			long n = StringUtils.isNullOrEmpty(limit) ? 0 : Long.parseLong(limit.trim());
			return n > 0 && n < Integer.MAX_VALUE ? (int) n : 0;
		}
		catch (NumberFormatException ex)
		{
			return 0;
		}
	}

	@Override
	public ServerStatistics getStatistics()
	{
		return info.statistics;
	}
}
