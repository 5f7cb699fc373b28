package DortaVio;

/**
 * Completes the settings of a request to the Cosmos DB REST API from its connection: the
 * connection properties that the request does not set yet, and the defaults of the settings
 * that every request reads.
 */
final class ConnectionHelper {
	/** The version of the REST API the requests are written for. */
	static final String API_VERSION = "2018-12-31";

	/** Settings read by every request, with their defaults. */
	private static final String[][] DEFAULTS = {
		{"x-ms-version", API_VERSION},
		{"SeparatorCharacter", "."},
		{"TypeDetectionScheme", "RowScan,Recent"},
		{"RowScanDepth", "100"},
		{"TokenType", "master"},
		{"ConsistencyLevel", ""},
		{"FlattenObjects", "true"},
		{"FlattenArrays", "0"},
		{"CalculateAggregates", "true"},
		{"Timeout", "60"},
		{"accept", "application/json"}
	};

	private ConnectionHelper() {
	}

	/** Copies the connection properties missing from the request settings, then the defaults still missing. */
	static void applySettings(Connection2 connection, PropertyBag properties) {
		if (connection != null) {
			for (String name : connection.getPropertyNames(null)) {
				if (StringUtils.isNullOrEmpty(properties.get(name))) {
					String value = connection.getProperty(name);
					if (value != null) {
						properties.set(name, value);
					}
				}
			}
		}
		for (String[] setting : DEFAULTS) {
			if (StringUtils.isNullOrEmpty(properties.get(setting[0]))) {
				properties.set(setting[0], setting[1]);
			}
		}
	}
}
