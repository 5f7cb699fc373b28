package DortaVio;

/**
 * SHOW of the server's objects: what is shown (one of the kinds), the database named by FROM and
 * the LIKE pattern.
 */
final class ShowStatement extends JoinVisitable
{
	public static final int DATABASES = 1;
	public static final int TABLES = 2;
	public static final int COLUMNS = 3;
	public static final int VARIABLES = 4;
	public static final int STATUS = 5;
	public static final int WARNINGS = 6;
	public static final int COLLATION = 7;
	public static final int CHARACTER_SET = 8;
	public static final int CREATE_TABLE = 9;
	public static final int PROCESSLIST = 10;

	private static final String[] NAMES = {"", "DATABASES", "TABLES", "COLUMNS", "VARIABLES", "STATUS", "WARNINGS",
		"COLLATION", "CHARACTER SET", "CREATE TABLE", "PROCESSLIST"};

	private final int kind;
	private final String database;
	private final String pattern;

	public ShowStatement(DialectSupport dialect, int kind, String tableName, String database, String pattern)
	{
		super(dialect);
		this.kind = kind;
		this.tableName = tableName;
		this.database = database;
		this.pattern = pattern;
	}

	public int getKind()
	{
		return kind;
	}

	public String getDatabase()
	{
		return database;
	}

	public String getPattern()
	{
		return pattern;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("SHOW ").append(kind > 0 && kind < NAMES.length ? NAMES[kind] : "");
		if (kind == COLUMNS || kind == CREATE_TABLE)
		{
			sb.append(kind == COLUMNS ? " FROM " : " ").append(tableName);
		}
		if (database != null)
		{
			sb.append(" FROM ").append(database);
		}
		if (pattern != null)
		{
			sb.append(" LIKE '").append(StringUtils.replace(pattern, "'", "''")).append('\'');
		}
		return sb.toString();
	}
}
