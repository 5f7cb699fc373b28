/*
 * MySQL dialect that reports the MariaDB JDBC driver class and creates further instances of
 * itself.
 */
package DortaVio;

class MariaDbDriverInfo extends MySqlDialect
{

	public static final String DRIVER_CLASS_NAME = "org.mariadb.jdbc.Driver";

	@Override
	public String getDriverClassName()
	{
		return "org.mariadb.jdbc.Driver";
	}

	@Override
	protected DatabaseDialect createInstance()
	{
		return new MariaDbDriverInfo();
	}
}
