package DortaVio;

/**
 * Oracle dialect bound to the older oracle.jdbc.driver.OracleDriver class.
 */
class OracleJdbcDialect extends OracleDialect
{
	public static final String DRIVER_CLASS_NAME = "oracle.jdbc.driver.OracleDriver";

	@Override
	public String getDriverName()
	{
		return DRIVER_CLASS_NAME;
	}

	@Override
	protected DatabaseDialect createDriver()
	{
		return new OracleJdbcDialect();
	}
}
