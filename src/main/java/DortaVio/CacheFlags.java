package DortaVio;

/**
 * Which kinds of metadata a connection keeps in its metadata cache (CacheMetadata...).
 */
public class CacheFlags {
	public boolean catalogs;
	public boolean schemas;
	public boolean tables;
	public boolean views;
	public boolean columns;
	public boolean procedures;
	public boolean procedureParameters;
	public boolean indexes;

	/** Whether a kind of metadata is cached. */
	public boolean isCached(MetadataType type) {
		switch (type) {
		case Catalogs:
			return catalogs;
		case Schemas:
			return schemas;
		case Tables:
			return tables;
		case Views:
			return views;
		case Columns:
			return columns;
		case Procedures:
			return procedures;
		case SpParameters:
			return procedureParameters;
		case Indexes:
			return indexes;
		default:
			return false;
		}
	}
}
