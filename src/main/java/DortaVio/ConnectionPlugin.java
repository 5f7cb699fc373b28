package DortaVio;

/**
 * Makes the connection available to the scripts of a run (object <code>connection</code>).
 */
public class ConnectionPlugin implements EnginePlugin
{
	private final Connection2 connection;

	public ConnectionPlugin(Connection2 connection)
	{
		this.connection = connection;
	}

	public Connection2 getConnection()
	{
		return connection;
	}

	@Override
	public void install(ServiceContext context)
	{
		context.put("connection", connection);
	}
}
