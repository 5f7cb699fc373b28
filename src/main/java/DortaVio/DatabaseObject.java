package DortaVio;

/**
 * A database served by a protocol server: its name, where its data come from (the connection
 * string) and the handle that runs its statements.
 */
abstract class DatabaseObject
{
	private final String name;
	protected DatabaseHandle handle;

	protected DatabaseObject(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public DatabaseHandle getHandle()
	{
		return handle;
	}

	public void setHandle(DatabaseHandle handle)
	{
		this.handle = handle;
	}

	/**
	 * Where the data come from: the connection string of the database.
	 */
	public abstract String getPath();
}
