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
	/** The session's status values (last_insert_id), by lower-case name. */
	public final Hashtable<String, String> status = new Hashtable<String, String>();
	/** Told of the statements and threads of the session; null for none. */
	public ServerListener listener;
	public boolean autoCommit = true;

	public String getDatabaseName()
	{
		return database == null ? null : database.getName();
	}

	/**
	 * The variables of a scope: "@" for the user variables, GLOBAL or SESSION for the session variables.
	 */
	public SessionVariableScope scope(String scope)
	{
		return new SessionVariableScope(scope, "@".equals(scope) ? userVariables : variables);
	}
}
