/*
 * Stores database metadata in a MetadataCache4 that is shared process-wide by every connector
 * whose connection builds the same key, and serves it back. Getters throw ExpiredCacheException
 * when the cache reports the checked entry expired, which tells the caller to fetch fresh metadata
 * and pass it to the matching setter. Setters store the data and record, per level, whether the
 * cache holds the Full listing or only a Partial one. The key is built once in the constructor,
 * and getCache creates the cache for a key on first use.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

class MetadataCacheConnector extends AbstractMetadataReader implements MetadataProvider, CacheLifecycle {
	/**
	 * Keyed by connection key; creation in getCache, connect and disconnect all lock on the map
	 * object currently held here.
	 */
	private static Hashtable<String, MetadataCache4> metadataCaches = new Hashtable<String, MetadataCache4>();

	/**
	 * Value of the schemacacheduration property, 3600 by default; passed to each cache this
	 * instance creates.
	 */
	private int cacheDuration;
	/**
	 * Qualified key of the table the previously grouped column belonged to; kept between calls and
	 * used as the reference by isDifferentTable.
	 */
	private String matchedCatalog;
	protected String connectionKey;
	protected Connection2 connection2;

	public MetadataCacheConnector(DateRangeContext connection) {
		super(connection);
		// Assigned before readCacheDuration and getConnectionKey, which both read properties
		// through it; the cast requires the context to be a Connection2.
		this.connection2 = (Connection2)connection;
		this.cacheDuration = readCacheDuration(3600);
		this.connectionKey = getConnectionKey();
	}

	static void clearCaches() {
		synchronized(metadataCaches) {
			// A new map rather than clear(), so later getCache calls build fresh caches while the
			// old map is left as it was.
			metadataCaches = new Hashtable<String, MetadataCache4>();
		}
	}

	@Override
	public void connect() throws Exception {
		synchronized(metadataCaches) {
			// Opens only a cache that already exists; connect never creates one, and disconnect
			// follows the same rule.
			if (metadataCaches.containsKey(connectionKey)) {
				MetadataCache4 metadata = metadataCaches.get(connectionKey);
				metadata.open();
			}
		}
	}

	@Override
	public void disconnect() throws Exception {
		synchronized(metadataCaches) {
			if (metadataCaches.containsKey(connectionKey)) {
				MetadataCache4 metadata = metadataCaches.get(connectionKey);
				metadata.close();
			}
		}
	}

	@Override
	public long getTimestamp() {
		return CacheTimes.NEVER;
	}

	@Override
	public void addObject(String catalog, String schema, String table, String objectType, String subType) {
		MetadataCache4 metadata = getCache();
		// Any listed kind, including exactly "TABLE", invalidates the whole Catalogs level. The
		// next branch is therefore reached only for other casings, such as "table" with subType
		// "COLUMNS", which invalidates just that table's columns; "*" invalidates both its columns
		// and its indexes. objectType must be non-null.
		if (objectType.equals("ROOT") || objectType.equals("CATALOG") || objectType.equals("SCHEMA") || objectType.equals("TABLE") || objectType.equals("VIEW") || objectType.equals("PROCEDURE")) {
			metadata.invalidate(MetadataType.Catalogs, null, null, null);
		} else if (objectType.equalsIgnoreCase("TABLE")) {
			if (subType.equals("COLUMNS")) {
				metadata.invalidate(MetadataType.Columns, catalog, schema, table);
			} else if (subType.equals("INDEXES")) {
				metadata.invalidate(MetadataType.Indexes, catalog, schema, table);
			} else if (subType.equals("PARAMETERS")) {
				metadata.invalidate(MetadataType.SpParameters, catalog, schema, table);
			} else if (subType.equals("*")) {
				metadata.invalidate(MetadataType.Columns, catalog, schema, table);
				metadata.invalidate(MetadataType.Indexes, catalog, schema, table);
			}
		}
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		MetadataCache4 metadata = getCache();
		// Expiry is judged on the Catalogs entry; getTables, getProcedures and getPrimaryKeys use
		// the same check.
		if (metadata.isExpired(MetadataType.Catalogs, null, null, null)) {
			throw new ExpiredCacheException("Expired", "Catalogs");
		}
		return metadata.getCatalogs();
	}

	@Override
	public void setCatalogs(CatalogMetadata[] catalogs) throws Exception {
		MetadataCache4 metadata = getCache();
		metadata.setCatalogs(catalogs);
		// A stored catalog list is always marked as the Full list.
		metadata.markComplete(MetadataType.Catalogs, null, null, null, CacheCompleteness.Full);
	}

	@Override
	public SchemaMetadata[] getTables(String catalog) throws Exception {
		MetadataCache4 metadata = getCache();
		if (metadata.isExpired(MetadataType.Catalogs, null, null, null)) {
			throw new ExpiredCacheException("Expired", "Schemas");
		}
		return metadata.getSchemas(catalog);
	}

	@Override
	public void setTables(String catalog, SchemaMetadata[] schemas) throws Exception {
		MetadataCache4 metadata = getCache();
		// An empty result stores nothing, but this catalog's schemas are still marked Full below,
		// so an empty listing is served from the cache.
		if (schemas.length > 0) {
			boolean multipleCatalogSupport = connection2.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
			metadata.setSchemas(catalog, schemas);
			// Catalog "x" on a source that supports multiple catalogs leaves the catalog level
			// Partial; a null catalog, or no such support, marks it Full.
			metadata.markComplete(MetadataType.Catalogs, null, null, null, (catalog != null && multipleCatalogSupport) ? CacheCompleteness.Partial : CacheCompleteness.Full);
		}
		metadata.markComplete(MetadataType.Schemas, catalog, null, null, CacheCompleteness.Full);
	}

	@Override
	public TableMetadata[] getProcedures(String catalog, String schema, String tableName, String tableType) throws Exception {
		MetadataCache4 metadata = getCache();
		if (metadata.isExpired(MetadataType.Catalogs, null, null, null)) {
			throw new ExpiredCacheException("Expired", "Tables");
		}
		// The single table type is passed to the cache as a one-element array.
		return metadata.getTables(catalog, schema, tableName, new String[] { tableType });
	}

	@Override
	public void setProcedures(String catalog, String schema, String tableName, String tableType, TableMetadata[] tables) throws Exception {
		MetadataCache4 metadata = getCache();
		if (tables.length > 0) {
			metadata.setTables(catalog, schema, tables);
			// If QueryFullMetadata lists "Tables", catalogs and all schemas are marked Full;
			// otherwise each level is Partial when the source supports more than one of that kind.
			if (StringUtils.indexOf((String[])connection2.getOptionValue(ConnectionProperty.QueryFullMetadata), "Tables") > -1) {
				metadata.markComplete(MetadataType.Catalogs, null, null, null, CacheCompleteness.Full);
				metadata.markComplete(MetadataType.Schemas, null, null, null, CacheCompleteness.Full);
			} else {
				boolean supportsCatalog = connection2.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
				boolean supportsSchema = connection2.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false);
				metadata.markComplete(MetadataType.Catalogs, null, null, null, supportsCatalog ? CacheCompleteness.Partial : CacheCompleteness.Full);
				metadata.markComplete(MetadataType.Schemas, catalog, null, null, supportsSchema ? CacheCompleteness.Partial : CacheCompleteness.Full);
			}
		}
		// Marked even for an empty array: a null tableName means the whole listing was fetched and
		// is marked Full, while a named table is marked only Partial.
		metadata.markComplete(MetadataType.Tables, catalog, schema, new String[] { tableType }, tableName == null ? CacheCompleteness.Full : CacheCompleteness.Partial);
	}

	@Override
	public void addColumn(TableMetadata table) throws Exception {
		MetadataCache4 metadata = getCache();
		String catalog = table.getCatalog();
		String schema = table.getSchema();
		// Adds one table under its own catalog and schema and marks that type's listing Partial,
		// since other tables may be missing.
		metadata.setTables(catalog, schema, new TableMetadata[] { table });
		metadata.markComplete(MetadataType.Tables, catalog, schema, new String[] { table.getTableType() }, CacheCompleteness.Partial);
	}

	@Override
	public ProcedureMetadata[] getPrimaryKeys(String catalog, String schema, String tableName) throws Exception {
		MetadataCache4 metadata = getCache();
		if (metadata.isExpired(MetadataType.Catalogs, null, null, null)) {
			throw new ExpiredCacheException("Expired", "Procedures");
		}
		return metadata.getProcedures(catalog, schema, tableName);
	}

	@Override
	public void setPrimaryKeys(String catalog, String schema, String tableName, ProcedureMetadata[] procedures) throws Exception {
		MetadataCache4 metadata = getCache();
		metadata.setProcedures(catalog, schema, procedures);
		// Same completeness rule as for tables: Full only when no name narrowed the fetch.
		metadata.markComplete(MetadataType.Procedures, catalog, schema, null, tableName == null ? CacheCompleteness.Full : CacheCompleteness.Partial);
	}

	@Override
	public ColumnInfo2[] getColumns(String catalog, String schema, String tableName) throws Exception {
		MetadataCache4 metadata = getCache();
		// Unlike the listings above, expiry here is checked for this exact table.
		if (metadata.isExpired(MetadataType.Columns, catalog, schema, tableName)) {
			throw new ExpiredCacheException("Expired", "Columns");
		}
		return metadata.getColumns(catalog, schema, tableName);
	}

	@Override
	public void setColumns(String catalog, String schema, String tableName, ColumnInfo2[] columns) throws Exception {
		MetadataCache4 metadata = getCache();
		boolean shouldListColumns = false;
		// When QueryFullMetadata includes "Columns" or AllowListExtraColumns is set, the input may
		// hold columns of many tables, and filterColumns stores each table's columns under that
		// table; only this storing side effect is used here. Otherwise every column is stored
		// under the requested table.
		if (StringUtils.indexOf((String[])connection2.getOptionValue(ConnectionProperty.QueryFullMetadata), "Columns") > -1) shouldListColumns = true;
		else                                                                                                            shouldListColumns = connection2.getOptionBoolean(ConnectionProperty.AllowListExtraColumns, false);

		if (shouldListColumns) filterColumns(columns, metadata, catalog, schema, tableName);
		else {
			metadata.setColumns(catalog, schema, tableName, columns);
		}
	}

	@Override
	public void addIndexInfo(TableRef2 parentColumn, ColumnInfo2[] columns) throws Exception {
		MetadataCache4 metadata = getCache();
		boolean shouldListColumns = false;
		if (StringUtils.indexOf((String[])connection2.getOptionValue(ConnectionProperty.QueryFullMetadata), "Columns") > -1) shouldListColumns = true;
		else                                                                                                            shouldListColumns = connection2.getOptionBoolean(ConnectionProperty.AllowListExtraColumns, false);

		// Catalog, schema and name come from the table ref instead of parameters; storage follows
		// the same rule as setColumns.
		String catalog = parentColumn.getCatalog();
		String schema = parentColumn.getSchema();
		String tableName = parentColumn.getName();
		if (shouldListColumns) {
			filterColumns(columns, metadata, catalog, schema, tableName);
		} else {
			metadata.setColumns(catalog, schema, tableName, columns);
		}
	}

	@Override
	public ProcedureParameter[] getForeignKeys(String catalog, String schema, String procName) throws Exception {
		MetadataCache4 metadata = getCache();
		if (metadata.isExpired(MetadataType.SpParameters, catalog, schema, procName)) {
			throw new ExpiredCacheException("Expired", "Procedures");
		}
		return metadata.getProcedureParameters(catalog, schema, procName);
	}

	@Override
	public void setForeignKeys(String catalog, String schema, String procName, ProcedureParameter[] params) throws Exception {
		MetadataCache4 metadata = getCache();
		// Stored without a completeness mark; setIndexes does the same.
		metadata.setProcedureParameters(catalog, schema, procName, params);
	}

	@Override
	public IndexMetadata[] getIndexes(String catalog, String schema, String tableName) throws Exception {
		MetadataCache4 metadata = getCache();
		if (metadata.isExpired(MetadataType.Indexes, catalog, schema, tableName)) {
			throw new ExpiredCacheException("Expired", "Indexes");
		}
		return metadata.getIndexes(catalog, schema, tableName);
	}

	@Override
	public void setIndexes(String catalog, String schema, String name, IndexMetadata[] indexes) throws Exception {
		MetadataCache4 metadata = getCache();
		metadata.setIndexes(catalog, schema, name, indexes);
	}

	@Override
	public Object fetchRow(String metadataType, String catalog, String schema, String name) throws Exception {
		MetadataCache4 metadata = getCache();
		Object row = null;
		// Each kind string is matched exactly, case included, to its entry and a read lock is
		// taken; an unknown kind returns null.
		if ("CATALOG".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Catalogs, catalog, schema, name);
		} else if ("SCHEMA".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Schemas, catalog, schema, name);
		} else if ("TABLE".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Tables, catalog, schema, name);
		} else if ("VIEW".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Views, catalog, schema, name);
		} else if ("PROCEDURE".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Procedures, catalog, schema, name);
		} else if ("COLUMNS".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Columns, catalog, schema, name);
		} else if ("INDEXES".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.Indexes, catalog, schema, name);
		} else if ("PARAMETERS".equals(metadataType)) {
			row = metadata.lockForRead(MetadataType.SpParameters, catalog, schema, name);
		}
		return row;
	}

	@Override
	public Object fetchColumnInfo(String metadataType, String catalog, String schema, String name) throws Exception {
		MetadataCache4 metadata = getCache();
		Object row = null;
		// Same mapping as fetchRow, but takes a write lock.
		if ("CATALOG".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Catalogs, catalog, schema, name);
		} else if ("SCHEMA".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Schemas, catalog, schema, name);
		} else if ("TABLE".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Tables, catalog, schema, name);
		} else if ("VIEW".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Views, catalog, schema, name);
		} else if ("PROCEDURE".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Procedures, catalog, schema, name);
		} else if ("COLUMNS".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Columns, catalog, schema, name);
		} else if ("INDEXES".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.Indexes, catalog, schema, name);
		} else if ("PARAMETERS".equals(metadataType)) {
			row = metadata.lockForWrite(MetadataType.SpParameters, catalog, schema, name);
		}
		return row;
	}

	private int readCacheDuration(int defaultSeconds) {
		String cacheDuration = connection2.getProperty("schemacacheduration");
		// A null or empty value keeps the default; a non-numeric value is logged and also falls
		// back to the default.
		if (!StringUtils.isNullOrEmpty(cacheDuration)) {
			try {
				return StringUtils.parseInt(cacheDuration);
			} catch (NumberFormatException e) {
				connection2.log("The QueryCache property requires a numeric value.", 3, "META", "Cache ");
			}
		}
		return defaultSeconds;
	}

	private String getConnectionKey() {
		// Built once and then reused; the constructor triggers the build.
		if (StringUtils.isNullOrEmpty(connectionKey)) {
			connectionKey = buildConnectionKey();
		}
		return connectionKey;
	}

	private String buildConnectionKey() {
		String key = connection2.getConnectionString();
		boolean initiateOff = StringUtils.equalsIgnoreCase("OFF", connection2.getProperty("initiateoauth"));
		// Properties whose names start with "_persist_" never affect the key.
		for (String name : connection2.getAllPropertyNames()) {
			if (name.startsWith("_persist_")) continue;
			boolean isExplicitlySet = connection2.isExplicitlySet(name);
			// A property counts when it differs from its default, or when initiateoauth is OFF and
			// the property was set explicitly. Only non-String values are appended, as ";name="
			// plus their hashCode; for example, a value with hash 42 under name p adds ";p=42".
			if (!connection2.isDefaultValue(name) || (initiateOff && isExplicitlySet)) {
				Object value = connection2.getRawProperty(name);
				if (!(value instanceof String)) key += ";" + name + "=" + value.hashCode();
			}
		}
		// Uppercased so keys that differ only in letter case share one cache.
		return key.toUpperCase();
	}

    protected MetadataCache4 getCache() {
		String key = getConnectionKey();
		// Fast path without the map lock; Hashtable.get is itself synchronized.
		MetadataCache4 result = metadataCaches.get(key);
		if (result != null) {
			return result;
		}

		// Re-checked under the lock so two threads cannot install two caches for the same key.
		synchronized(metadataCaches) {
			if (!metadataCaches.containsKey(key)) {
				MetadataCache4 mdc = new MetadataCache4(connection2, this.cacheDuration);
				metadataCaches.put(key, mdc);
				return mdc;
			}
			return metadataCaches.get(key);
		}
	}

    private ColumnInfo2[] filterColumns(ColumnInfo2[] columns, MetadataCache4 metadata, String catalog, String schema, String name) {
		// Groups the columns by table and caches each group under its first column's catalog,
		// schema and table, even groups that are filtered out. It returns only the groups that
		// match every non-empty filter through equalsIgnoreCase; for example, name "orders" keeps
		// ORDERS and drops CUSTOMERS, and null filters keep every group.
		List<ColumnInfo2> filtered = new ArrayList<ColumnInfo2>();
		TreeMap<String, List<ColumnInfo2>> tables = groupColumnsByTable(columns);
		for(String table : tables.keySet()) {
			List<ColumnInfo2> colList = tables.get(table);
			if (metadata != null) {
				metadata.setColumns(colList.get(0).getCatalog(), colList.get(0).getSchema(), colList.get(0).getTable(), colList.toArray(new ColumnInfo2[0]));
			}
			if (!StringUtils.isNullOrEmpty(catalog) && !StringUtils.equalsIgnoreCase(colList.get(0).getCatalog(), catalog)) continue;
			if (!StringUtils.isNullOrEmpty(schema) && !StringUtils.equalsIgnoreCase(colList.get(0).getSchema(), schema)) continue;
			if (!StringUtils.isNullOrEmpty(name) && !StringUtils.equalsIgnoreCase(colList.get(0).getTable(), name)) continue;
			filtered.addAll(colList);
		}
		return filtered.toArray(new ColumnInfo2[0]);
    }

    private TreeMap<String, List<ColumnInfo2>> groupColumnsByTable(ColumnInfo2[] columns) {
		// Keys are compared without regard to case, so keys that differ only in case merge into
		// one group.
		TreeMap<String, List<ColumnInfo2>> tables = new TreeMap<String, List<ColumnInfo2>>(String.CASE_INSENSITIVE_ORDER);
		for (ColumnInfo2 col : columns) {
 			// The key is recomputed only when this column's table differs from the previous one,
 			// so a run of columns from one table reuses it; non-adjacent columns of one table
 			// still merge through the map.
 			if (matchedCatalog == null) {
 				matchedCatalog = MetadataCache4.qualifiedName(col.getCatalog(), col.getSchema(), col.getTable());
 			} else {
 				if (isDifferentTable(col.getCatalog(), col.getSchema(), col.getTable())) {
 					matchedCatalog = MetadataCache4.qualifiedName(col.getCatalog(), col.getSchema(), col.getTable());
 				}
 			}

 			if (tables.containsKey(matchedCatalog)) {
 				tables.get(matchedCatalog).add(col);
 			} else {
				List<ColumnInfo2> colList = new ArrayList<ColumnInfo2>();
				colList.add(col);
				tables.put(matchedCatalog, colList);
 			}
 		}
  		return tables;
    }

    // Compares table, schema and catalog against the current qualified key from its end, skipping NUL separators.
    private boolean isDifferentTable(String catalog, String schema, String table) {
		int ch = ' ';
		// i walks the name backwards and j walks the key; j is shared by all three stages, so each
		// stage continues where the previous one stopped.
		int i = table.length() - 1;
		int j = matchedCatalog.length() - 1;
  		for(; i >= 0; --i) {
  			// Moves j left past NUL characters to the next key character; each name character is
  			// uppercased before the comparison.
  			for (ch = 0; ch == 0 && j >= 0; --j) {
  				ch = matchedCatalog.charAt(j);
   			}
  			if (ch != Character.toUpperCase(table.charAt(i))) {
 				return true;
 			}
 		}

		// With no schema, any remaining non-NUL key character means the key is more qualified than
		// this column, so the table differs.
		if (StringUtils.isNullOrEmpty(schema)) {
			if (j >= 0 && matchedCatalog.charAt(j) != '\0') {
 				return true;
 			}
 			return false;
 		}

		i = schema.length() - 1;
  		for(; i >= 0; --i) {
  			for (ch = 0; ch == 0; --j) {
  				ch = matchedCatalog.charAt(j);
   			}
  			if (ch != Character.toUpperCase(schema.charAt(i))) {
 				return true;
 			}
 		}

		// Same end test as above when no catalog is given.
		if (StringUtils.isNullOrEmpty(catalog)) {
			if (j > 0 && matchedCatalog.charAt(j) != '\0') {
 				return true;
 			}
 			return false;
 		}

		i = catalog.length() - 1;
  		for(; i >= 0; --i) {
  			for (ch = 0; ch == 0; --j) {
  				ch = matchedCatalog.charAt(j);
   			}
  			if (ch != Character.toUpperCase(catalog.charAt(i))) {
 				return true;
 			}
 		}

		// Anything left in the key beyond the catalog means a different table.
		if (j > 0 && matchedCatalog.charAt(j) != '\0') {
 			return true;
 		}
 		return false;
    }
}
