package DortaVio;

/**
 * MySQL dialect bound to the CData MySQL JDBC driver class.
 */
class ConnectorMySqlDialect extends MySqlDialect
{
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.mysql.MySQLDriver";

	@Override
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect createDriver()
	{
		return new ConnectorMySqlDialect();
	}
}
