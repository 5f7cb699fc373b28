package DortaVio;

import java.util.Hashtable;

/**
 * Keeps the columns and indexes of the tables a connection looked up (CacheMetadata), until they are
 * cleared or the metadata of a table is invalidated.
 */
public class ColumnCacheExecutor extends BaseMetadataContext {
	private static final String COLUMNS = "sys_tablecolumns";
	private static final String INDEXES = "sys_indexes";

	private final Hashtable<String, Object[]> cache = new Hashtable<String, Object[]>();

	public ColumnCacheExecutor(Connection2 connection, MetadataReader next) {
		super(connection, next);
	}

	private static String key(String kind, String catalog, String schema, String table) {
		return (kind + "|" + StringUtils.defaultIfNull(catalog, "") + "|" + StringUtils.defaultIfNull(schema, "") + "|"
				+ StringUtils.defaultIfNull(table, "")).toLowerCase();
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
		String key = key(COLUMNS, catalog, schema, table);
		Object[] cached = cache.get(key);
		if (cached != null) {
			return (ColumnInfo2[]) cached;
		}
		ColumnInfo2[] columns = super.getColumns(catalog, schema, table);
		if (columns != null) {
			cache.put(key, columns);
		}
		return columns;
	}

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception {
		String key = key(INDEXES, catalog, schema, table);
		Object[] cached = cache.get(key);
		if (cached != null) {
			return (IndexMetadata[]) cached;
		}
		IndexMetadata[] indexes = super.getIndexes(catalog, schema, table);
		if (indexes != null) {
			cache.put(key, indexes);
		}
		return indexes;
	}

	/** Forgets everything kept. */
	@Override
	public void clear() {
		cache.clear();
	}

	/** Forgets what is kept of a kind ("sys_tablecolumns" or "sys_indexes") for a table. */
	public void invalidate(String kind, String catalog, String schema, String table) {
		cache.remove(key(kind, catalog, schema, table));
		if (table != null) {
			cache.remove(key(kind, null, null, table));
		}
	}
}
