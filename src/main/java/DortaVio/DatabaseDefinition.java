package DortaVio;

/**
 * A user database of the remoting server: a name given to a connection string of the driver.
 */
final class DatabaseDefinition extends DatabaseObject
{
	private final String properties;
	private final String owner;
	private DatabaseType type = DatabaseType.MYSQL;

	/**
	 * @param name the database name clients use
	 * @param properties the connection string
	 * @param owner the user that created it
	 */
	public DatabaseDefinition(String name, String properties, String owner)
	{
		super(name);
		this.properties = properties;
		this.owner = owner;
	}

	public String getProperties()
	{
		return properties;
	}

	public String getOwner()
	{
		return owner;
	}

	public DatabaseType getType()
	{
		return type;
	}

	public void setType(DatabaseType type)
	{
		this.type = type;
	}

	@Override
	public String getPath()
	{
		return properties;
	}
}
