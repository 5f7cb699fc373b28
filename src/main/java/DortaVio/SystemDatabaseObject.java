package DortaVio;

/**
 * A database the server holds itself (INFORMATION_SCHEMA): cannot be removed.
 */
final class SystemDatabaseObject extends DatabaseObject
{
	public SystemDatabaseObject(String name)
	{
		super(name);
	}

	public SystemDatabaseObject(String name, DatabaseHandle handle)
	{
		super(name);
		this.handle = handle;
	}

	@Override
	public String getPath()
	{
		return "";
	}
}
