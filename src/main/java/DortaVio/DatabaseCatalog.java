package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a protocol server serves: its databases, its user accounts, which users may use which
 * database, and the tables the server defines itself. Names are matched ignoring case.
 */
final class DatabaseCatalog
{
	private final Map<String, DatabaseObject> databases = new LinkedHashMap<String, DatabaseObject>();
	private final Map<String, DatabaseSchema> users = new LinkedHashMap<String, DatabaseSchema>();
	private final Hashtable<String, List<String>> grants = new Hashtable<String, List<String>>();
	private final Map<String, Object> tables = new LinkedHashMap<String, Object>();

	private static String key(String name)
	{
		return name == null ? "" : name.trim().toUpperCase();
	}

	//------------------------------------------------------------------------------------------
	// Databases
	//------------------------------------------------------------------------------------------
	public synchronized void addDatabase(DatabaseObject database)
	{
		databases.put(key(database.getName()), database);
	}

	public synchronized DatabaseObject getObject(String name)
	{
		return databases.get(key(name));
	}

	public DatabaseObject getDatabase(String name)
	{
		return getObject(name);
	}

	public DatabaseObject find(String name)
	{
		return getObject(name);
	}

	public synchronized void removeObject(String name)
	{
		databases.remove(key(name));
		grants.remove(key(name));
	}

	/**
	 * The names of the user databases.
	 */
	public synchronized String[] getNames()
	{
		List<String> names = new ArrayList<String>();
		for (DatabaseObject db : databases.values())
		{
			if (!(db instanceof SystemDatabaseObject))
			{
				names.add(db.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * The names of the databases the server holds itself.
	 */
	public synchronized String[] getSystemNames()
	{
		List<String> names = new ArrayList<String>();
		for (DatabaseObject db : databases.values())
		{
			if (db instanceof SystemDatabaseObject)
			{
				names.add(db.getName());
			}
		}
		return names.toArray(new String[names.size()]);
	}

	//------------------------------------------------------------------------------------------
	// Users
	//------------------------------------------------------------------------------------------
	public synchronized void addSchema(DatabaseSchema user)
	{
		users.put(key(user.getName()), user);
	}

	public synchronized DatabaseSchema getSchema(String name)
	{
		return users.get(key(name));
	}

	public synchronized void removeSchema(String name)
	{
		users.remove(key(name));
	}

	public synchronized String[] getUserNames()
	{
		List<String> names = new ArrayList<String>();
		for (DatabaseSchema u : users.values())
		{
			names.add(u.getName());
		}
		return names.toArray(new String[names.size()]);
	}

	/**
	 * Lets a user use a database ("*" for every database).
	 */
	public synchronized void grant(String database, String user)
	{
		List<String> list = grants.get(key(database));
		if (list == null)
		{
			list = new ArrayList<String>();
			grants.put(key(database), list);
		}
		if (!list.contains(key(user)))
		{
			list.add(key(user));
		}
	}

	/**
	 * Whether a user may use a database: the admin always, the databases the server holds itself always,
	 * else when access has been granted to the user on the database or on "*".
	 */
	public synchronized boolean hasAccess(String database, String user)
	{
		DatabaseSchema u = users.get(key(user));
		if (u != null && u.isAdmin())
		{
			return true;
		}
		if (databases.get(key(database)) instanceof SystemDatabaseObject)
		{
			return true;
		}
		List<String> list = grants.get(key(database));
		if (list != null && list.contains(key(user)))
		{
			return true;
		}
		list = grants.get("*");
		return list != null && list.contains(key(user));
	}

	//------------------------------------------------------------------------------------------
	// Tables defined by the server
	//------------------------------------------------------------------------------------------
	public synchronized void addTable(String tableName, Object definition)
	{
		tables.put(key(tableName), definition);
	}

	public synchronized void addTable(String schemaName, String tableName, Object definition)
	{
		tables.put(key(schemaName) + "." + key(tableName), definition);
	}

	public synchronized void addTableByType(String tableName, int tableType)
	{
		tables.put(key(tableName), tableType);
	}

	public synchronized void addTableByType(String schemaName, String tableName, int tableType)
	{
		tables.put(key(schemaName) + "." + key(tableName), tableType);
	}

	public synchronized Object getTable(String schemaName, String tableName)
	{
		return tables.get(schemaName == null ? key(tableName) : key(schemaName) + "." + key(tableName));
	}
}
