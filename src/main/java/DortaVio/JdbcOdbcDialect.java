package DortaVio;

/**
 * Cache database dialect of the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver): ANSI types, no schemas, no LIMIT, no batches.
 */
class JdbcOdbcDialect extends DatabaseDialect
{
	public static final String DRIVER_CLASS_NAME = "sun.jdbc.odbc.JdbcOdbcDriver";


	/** The JDBC driver class of the dialect. */
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	public String defaultDriverClassName()
	{
		return getDriverName();
	}

	protected DatabaseDialect createDriver()
	{
		return new JdbcOdbcDialect();
	}

	@Override
	protected DatabaseDialect createInstance()
	{
		return createDriver();
	}

	@Override
	public String quotePattern()
	{
		return "\"%s\"";
	}

	@Override
	public String getIntegerType()
	{
		return "INTEGER";
	}

	@Override
	public String getBigIntType()
	{
		return "BIGINT";
	}

	@Override
	public String getDoubleType()
	{
		return "DOUBLE";
	}

	@Override
	public String getStringType()
	{
		return "VARCHAR(8000)";
	}

	@Override
	public String getDateTimeType()
	{
		return "TIMESTAMP";
	}

	@Override
	public String getBlobType()
	{
		return "VARBINARY(8000)";
	}

	@Override
	public String getClobType()
	{
		return "VARCHAR(8000)";
	}

	@Override
	public String getVarcharType()
	{
		return "VARCHAR(255)";
	}

	@Override
	public String getNumberType(boolean isUnsigned, int size)
	{
		if (size <= 2)
		{
			return "SMALLINT";
		}
		return size <= 4 ? "INTEGER" : "BIGINT";
	}

	@Override
	public String autoIncrementClause()
	{
		return " INTEGER PRIMARY KEY ";
	}

	@Override
	protected int getMaxPrecision()
	{
		return 38;
	}

	@Override
	public boolean supportsSchemas()
	{
		return false;
	}

	@Override
	public boolean supportsLimit()
	{
		return false;
	}

	@Override
	public boolean supportsOffset()
	{
		return false;
	}

	/** A query that reads no row of the table: it gives the table's columns. */
	@Override
	public String buildSql(String schemaName, String tableName) throws Exception
	{
		String table = quoteIdentifier(tableName);
		if (false && schemaName != null && schemaName.length() > 0)
		{
			table = quoteIdentifier(schemaName) + "." + table;
		}
		return "SELECT * FROM " + table + " WHERE 1 = 0";
	}

	@Override
	public boolean supportsBatch()
	{
		return false;
	}

	/** Writes a statement of the engine in the dialect: its quotes, parameters, LIMIT and column types. */
	@Override
	public String render(ParsedStatement statement) throws Exception
	{
		ExpressionFormatter formatter = ExpressionFormatter.forDialect("Sqlite");
		formatter.setIdentifierRules(getTypeInfo());
		formatter.setTypeDialect(this);
		return formatter.format(statement.getStatement());
	}
}
