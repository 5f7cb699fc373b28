package DortaVio;

/**
 * Which kinds of metadata a connection caches (CacheMetadata and the CacheMetadata* settings).
 */
public class CacheSettings {
	public boolean catalogs;
	public boolean schemas;
	public boolean tables;
	/** The views (the tables of the other types). */
	public boolean tablesAlternate;
	public boolean columns;
	public boolean procedures;
	public boolean procedureParameters;
	public boolean indexes;
}
