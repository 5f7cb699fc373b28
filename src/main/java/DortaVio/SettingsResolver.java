package DortaVio;

/**
 * Finds the descriptor of the connection properties of the driver.
 */
final class SettingsResolver {

	private SettingsResolver() {
	}

	/**
	 * The descriptor of the driver's connection properties. The driver has one table of them, which
	 * Connection2 asks for by its metadata table name ("jdbc").
	 */
	static PropertyDescriptor resolveDescriptor(String table) {
		try {
			return PropertyDescriptor.of(CosmosDbDriverInfo.getConnectionProperties());
		} catch (SqlException e) {
			throw new IllegalStateException("The connection properties can not be read: " + e.getMessage(), e);
		}
	}
}
