package DortaVio;

/**
 * Where the metadata of the tables of a connection comes from: the schema scripts (the .rsd files
 * of the Location) or, delegated, the reader of the data source that discovers the tables itself.
 */
public enum MetadataMode {
	SCRIPTS,
	DELEGATED;

	/** Whether the tables and columns are asked of the data source rather than read from scripts. */
	public boolean isDelegated() {
		return this == DELEGATED;
	}
}
