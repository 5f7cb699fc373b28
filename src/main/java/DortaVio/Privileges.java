package DortaVio;

/**
 * Groups of privileges.
 */
final class Privileges
{
	/** Every privilege. */
	public static final Privilege[] ALL = Privilege.values();

	/** The privileges that only read. */
	public static final Privilege[] READ = {Privilege.Select_priv, Privilege.Show_db_priv, Privilege.Show_view_priv, Privilege.Execute_priv};

	private Privileges()
	{
	}
}
