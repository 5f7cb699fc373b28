package DortaVio;

/**
 * Says whether a user holds a privilege on a database: the admin holds every privilege; the
 * databases of the server (INFORMATION_SCHEMA) give only reading; the other databases give every
 * privilege to the users granted access to them.
 */
final class PrivilegeChecker
{
	private final DatabaseCatalog catalog;
	private final DatabaseObject database;

	private PrivilegeChecker(DatabaseCatalog catalog, DatabaseObject database)
	{
		this.catalog = catalog;
		this.database = database;
	}

	public static PrivilegeChecker forDatabase(DatabaseCatalog catalog, DatabaseObject database)
	{
		return new PrivilegeChecker(catalog, database);
	}

	public boolean hasPrivilege(String userName, Privilege privilege)
	{
		DatabaseSchema user = catalog.getSchema(userName);
		if (user != null && user.isAdmin())
		{
			return true;
		}
		if (database instanceof SystemDatabaseObject)
		{
			for (Privilege p : Privileges.READ)
			{
				if (p == privilege)
				{
					return true;
				}
			}
			return false;
		}
		return catalog.hasAccess(database.getName(), userName);
	}
}
