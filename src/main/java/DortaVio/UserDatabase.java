package DortaVio;

/**
 * A user of the remoting server, given access to databases one by one.
 */
final class UserDatabase extends UserSchema
{
	public UserDatabase(String name, String passwordHash)
	{
		super(name, passwordHash);
	}
}
