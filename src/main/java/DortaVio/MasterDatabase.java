package DortaVio;

/**
 * The "admin" user of the remoting server: has every privilege on every database.
 */
final class MasterDatabase extends UserSchema
{
	public static final String NAME = "admin";

	public MasterDatabase(String passwordHash)
	{
		super(NAME, passwordHash);
	}

	@Override
	public boolean isAdmin()
	{
		return true;
	}
}
