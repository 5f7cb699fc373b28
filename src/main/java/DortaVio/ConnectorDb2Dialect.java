package DortaVio;

/**
 * DB2 dialect bound to the CData DB2 JDBC driver class.
 */
class ConnectorDb2Dialect extends Db2Dialect
{
	public static final String DRIVER_CLASS_NAME = "cdata.jdbc.db2.DB2Driver";

	@Override
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect createDriver()
	{
		return new ConnectorDb2Dialect();
	}
}
