package DortaVio;

import java.util.Hashtable;

/**
 * The state of a logged-in client: its user, its current database, its session variables
 * (by lower-case name), its user variables (@name) and the id of the last row inserted.
 */
final class SessionInfo
{
	public UserSchema user;
	public DatabaseObject database;
	/** The server's users and databases. */
	public DatabaseCatalog databases;
	public final Hashtable<String, String> variables = new Hashtable<String, String>();
	public final Hashtable<String, String> userVariables = new Hashtable<String, String>();
	public long lastInsertId = 0;
	public boolean autoCommit = true;

	public String getDatabaseName()
	{
		return database == null ? null : database.getName();
	}
}
