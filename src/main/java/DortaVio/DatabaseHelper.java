package DortaVio;

/**
 * Answers questions about the databases of a connection: whether it has one selected and which.
 */
final class DatabaseHelper
{
	private final ConnectionContext context;

	public DatabaseHelper(ConnectionContext context)
	{
		this.context = context;
	}

	/**
	 * The current database of the connection, or null.
	 */
	public String getCurrentDatabase()
	{
		if (context instanceof SessionMonitor)
		{
			return ((SessionMonitor) context).getDatabase();
		}
		return null;
	}

	public boolean hasCurrentDatabase()
	{
		return getCurrentDatabase() != null;
	}

	/**
	 * The database a statement runs on: the one that qualifies its table (db.table), else the
	 * current database of the connection.
	 */
	public Target resolve(CommandInfo command)
	{
		JoinVisitable clause = command.getClause();
		TableRef2 table = clause == null ? null : clause.getTable();
		if (table != null && !StringUtils.isNullOrEmpty(table.getSchemaName()))
		{
			return new Target(table.getSchemaName());
		}
		return new Target(getCurrentDatabase());
	}

	/**
	 * The name of the database a statement runs on; null when none is selected.
	 */
	static final class Target
	{
		private final String name;

		Target(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}
	}
}
