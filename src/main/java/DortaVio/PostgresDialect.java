package DortaVio;

/**
 * Cache database dialect of PostgreSQL (org.postgresql.Driver): "quoted" names stored lower case, schemas, LIMIT and OFFSET.
 */
class PostgresDialect extends DatabaseDialect
{
	public static final String DRIVER_CLASS_NAME = "org.postgresql.Driver";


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
		return new PostgresDialect();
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
		return "DOUBLE PRECISION";
	}

	@Override
	public String getStringType()
	{
		return "TEXT";
	}

	@Override
	public String getDateTimeType()
	{
		return "TIMESTAMP";
	}

	@Override
	public String getBlobType()
	{
		return "BYTEA";
	}

	@Override
	public String getClobType()
	{
		return "TEXT";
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
		return " SERIAL PRIMARY KEY ";
	}

	@Override
	protected int getMaxPrecision()
	{
		return 1000;
	}

	@Override
	public boolean supportsSchemas()
	{
		return true;
	}

	@Override
	public boolean supportsLimit()
	{
		return true;
	}

	@Override
	public boolean supportsOffset()
	{
		return true;
	}

	/** A query that reads no row of the table: it gives the table's columns. */
	@Override
	public String buildSql(String schemaName, String tableName) throws Exception
	{
		String table = quoteIdentifier(tableName);
		if (true && schemaName != null && schemaName.length() > 0)
		{
			table = quoteIdentifier(schemaName) + "." + table;
		}
		return "SELECT * FROM " + table + " LIMIT 0";
	}

	@Override
	public String getDefaultSchema() throws Exception
	{
		return "public";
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
