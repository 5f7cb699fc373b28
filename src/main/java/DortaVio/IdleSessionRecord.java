package DortaVio;

/**
 * A connection that has not logged in yet: closed when it stays idle too long.
 */
final class IdleSessionRecord extends ClientSession
{
	private final ServerTable table;

	public IdleSessionRecord(ServerTable table)
	{
		this.table = table;
	}

	@Override
	public String getHost()
	{
		return table.getHost();
	}

	@Override
	public String getPort()
	{
		return table.getPort();
	}

	@Override
	public String getUserName()
	{
		return table.getUserName();
	}

	@Override
	public String getDatabase()
	{
		return table.getCatalogName();
	}

	@Override
	public void close()
	{
		table.disconnect();
	}
}
