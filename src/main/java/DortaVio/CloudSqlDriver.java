/*
 * Reuses the MySQL dialect but reports the Cloud SQL driver class name and creates its own
 * instances.
 */
package DortaVio;

/**
 * Driver definition for Google Cloud SQL.
 * 
 *
 */
class CloudSqlDriver extends MySqlDialect {

	public static final String DRIVER_CLASS_NAME = "com.google.cloud.sql.Driver";

	@Override
	public String getDriverName() {
		return DRIVER_CLASS_NAME;
	}

	/**
	 * Returns this subclass so new driver copies keep the Cloud SQL class name.
	 */
	@Override
	protected DatabaseDialect createDriver() {
		return new CloudSqlDriver();
	}
}
