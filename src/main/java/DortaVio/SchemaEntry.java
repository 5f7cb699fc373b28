package DortaVio;

/**
 * A database the information schema describes: its name and the metadata of its data source.
 */
class SchemaEntry {
	final String name;
	final MetadataReader source;

	SchemaEntry(String name, MetadataReader source) {
		this.name = name;
		this.source = source;
	}
}
