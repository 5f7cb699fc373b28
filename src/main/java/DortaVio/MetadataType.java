package DortaVio;

/**
 * The kinds of metadata a connection caches.
 */
public enum MetadataType {
	Catalogs,
	Schemas,
	Tables,
	Views,
	Columns,
	Procedures,
	SpParameters,
	Indexes
}
