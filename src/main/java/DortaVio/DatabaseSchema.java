package DortaVio;

/**
 * A user account of the remoting server: the user name and the hash of its password
 * ("*" and the hex of SHA1(SHA1(password)), as MySQL keeps it).
 */
abstract class DatabaseSchema implements Cloneable
{
	private final String name;
	private final String passwordHash;

	protected DatabaseSchema(String name, String passwordHash)
	{
		this.name = name;
		this.passwordHash = passwordHash;
	}

	public String getName()
	{
		return name;
	}

	public String getPasswordHash()
	{
		return passwordHash;
	}

	/**
	 * Whether the user may do everything on every database.
	 */
	public boolean isAdmin()
	{
		return false;
	}

	@Override
	public DatabaseSchema clone()
	{
		try
		{
			return (DatabaseSchema) super.clone();
		}
		catch (CloneNotSupportedException ex)
		{
			throw new ByteIoException(ex.getMessage());
		}
	}
}
