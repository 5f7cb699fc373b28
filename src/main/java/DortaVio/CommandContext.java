package DortaVio;

import java.nio.charset.Charset;

/**
 * The context a command of a client session runs in: the names of the data source, the server,
 * the user and the catalog, and what the session gives the command (charset and code page, the
 * statement, its parameters, the session properties and the type map).
 */
abstract class CommandContext
{
	private final String dataSourceName;
	private final String serverName;
	private final String userName;
	private final String catalogName;

	protected CommandContext(String dataSourceName, String serverName, String userName, String catalogName)
	{
		this.dataSourceName = dataSourceName;
		this.serverName = serverName;
		this.userName = userName;
		this.catalogName = catalogName;
	}

	public String getDataSourceName()
	{
		return dataSourceName;
	}

	public String getServerName()
	{
		return serverName;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getCatalogName()
	{
		return catalogName;
	}

	/** The charset of the session's text. */
	public abstract Charset getCharset();

	/** The code page of the session's text. */
	public abstract int getCodePage();

	/** The charset of the client, else of the server. */
	public abstract Charset getCharsetOrDefault();

	/** The code page of the client, else of the server. */
	public abstract int getCodePageOrDefault();

	public abstract StatementInfo getStatement();

	public abstract ParameterSet getParameters();

	public abstract PropertySet getProperties();

	public abstract ServerStatistics getTypeMap();

	/** Gives back what the context holds (closes the connection). */
	public abstract void release();

	public abstract boolean isOpen();
}
