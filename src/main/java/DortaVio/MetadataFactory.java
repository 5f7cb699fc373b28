package DortaVio;

class MetadataFactory {

	// Identifier of the legacy metadata mode.
	public static final int MODE_LEGACY = 1;

	// Identifier of the simple metadata mode.
	public static final int MODE_SIMPLE = 1;

	public AbstractMetadataReader createMetadataReader(DateRangeContext connection) throws Exception {

		// Caching is off unless "cachemetadata" is set. SchemaCachePrefix may be absent.
		boolean isCacheRequired = StringUtils.toBoolean(connection.getProperty("cachemetadata"), false);

		if (isCacheRequired) {
			String prefix = connection.getProperty("SchemaCachePrefix");
			return new DbMetadataStorage(connection, prefix);

		} else {
			return new MetadataCacheConnector(connection);

		}
	}
}
