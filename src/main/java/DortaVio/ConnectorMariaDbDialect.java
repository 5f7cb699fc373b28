package DortaVio;

/**
 * MySQL dialect bound to the CData MariaDB JDBC driver class.
 */
class ConnectorMariaDbDialect extends MySqlDialect
{
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mariadb.MariaDBDriver";

	@Override
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect createDriver()
	{
		return new ConnectorMariaDbDialect();
	}
}
