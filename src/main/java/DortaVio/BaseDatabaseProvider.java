package DortaVio;

/**
 * A database the remoting server serves: its name, the provider behind it and the provider's
 * connection string, and the permissions and privileges of its users.
 */
abstract class BaseDatabaseProvider {
	protected final String name;
	protected final String providerName;
	protected final String connectionString;

	protected BaseDatabaseProvider(String name, String providerName, String connectionString) {
		this.name = name;
		this.providerName = providerName;
		this.connectionString = connectionString;
	}

	public String getName() {
		return name;
	}

	public String getProviderName() {
		return providerName;
	}

	public String getConnectionString() {
		return connectionString;
	}

	/** True when a user has all or some of the permissions (flags). */
	public abstract boolean hasPermission(String user, int permissions) throws Exception;

	public abstract void grantPermission(String user, int permissions) throws Exception;

	public abstract void grantPrivilege(String user, Privilege privilege) throws Exception;

	public abstract boolean hasPrivilege(String user, Privilege privilege) throws Exception;

	/** The users that have permissions on the database. */
	public abstract String[] getUserNames();
}
