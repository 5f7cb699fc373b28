package DortaVio;

/**
 * PostgreSQL dialect bound to the CData PostgreSQL JDBC driver class.
 */
class ConnectorPostgresDialect extends PostgresDialect
{
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.postgresql.PostgreSQLDriver";

	@Override
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect createDriver()
	{
		return new ConnectorPostgresDialect();
	}
}
