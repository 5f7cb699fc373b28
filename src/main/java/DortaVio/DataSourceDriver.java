package DortaVio;

/**
 * A driver the remoting server opens data sources with: it makes the handle of a data source from
 * its URL and login.
 */
interface DataSourceDriver
{
	/**
	 * A new, not yet opened, data source.
	 *
	 * @param url the URL (connection string) of the data source
	 * @param driver the name the driver is registered under
	 */
	DatabaseHandle createDataSource(String url, String driver, String user, String password) throws Exception;
}
