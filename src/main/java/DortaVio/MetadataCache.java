/*
 * Answers catalog, schema, table, column, procedure, parameter and index lookups from a shared
 * MetadataCache4 store when that metadata type is enabled, and otherwise passes them straight to
 * next. Stores live in one static map shared by every instance. The map is keyed by a string built
 * from the connection string and some property values, so connections whose keys are equal see the
 * same cached results. A cached lookup first reads the store without locking, then reads it again
 * under a per-request read monitor, calls next, and saves the result under a write monitor.
 * Connection calls such as open, commit and executeQuery are forwarded to next whenever it is set.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public class MetadataCache implements MetadataReader {
	/**
	 * When true, every call that reaches next from a lookup method first prints a line to standard
	 * output.
	 */
	private static boolean traceEnabled = false;
	/**
	 * The connection cast to Connection2. It supplies every setting read here and the text of the
	 * cache key.
	 */
	protected Connection2 properties;
	/**
	 * Built lazily by getCacheKey and replaced only by updateCacheKey; it selects which shared
	 * store this instance reads and writes.
	 */
	protected String cacheKey;
	/**
	 * Per-type switches computed once in the constructor, so property changes made afterwards do
	 * not turn caching on or off.
	 */
	private CacheSettings cacheFlags;
	/**
	 * Read only when getCache creates a new store; a store that already exists keeps the duration
	 * it was built with.
	 */
	private int cacheDuration;
	/**
	 * Shared by all instances. Single Hashtable calls lock on their own, but check-then-act
	 * sequences synchronize on the map so two threads cannot both register a store for one key.
	 */
	private static Hashtable<String, MetadataCache4> caches;
	/**
	 * Downstream reader. When it is null, lookups return empty arrays and the other calls return
	 * null, 0 or false, or do nothing.
	 */
	private MetadataReader next;
	/**
	 * Key of the table most recently grouped by groupByName; it is kept between calls and reused
	 * while incoming columns still match it.
	 */
	private String lastKey;

	static {
		caches = new Hashtable();
	}

	/**
	 * The order of steps matters: flags, duration and key all read properties, so it must be
	 * assigned first. A store already registered under the key gains a reference; when none
	 * exists, nothing is created here, and getCache creates one on first use.
	 */
	public MetadataCache(DbConnection connection, MetadataReader next) {
		this.next = next;
		this.properties = (Connection2) connection;
		this.cacheFlags = MetadataCache.buildCacheSettings(this.properties);
		this.cacheDuration = this.readCacheDuration(3600);
		this.cacheKey = this.getCacheKey();
		synchronized (caches) {
			if (caches.containsKey(this.cacheKey)) {
				caches.get(this.cacheKey).addReference();
			}
		}
	}

	/** The store of this connection's cached metadata; when none is made yet, a new one if create is set, else null. */
	public CacheStore getStore(boolean create) {
		// With create set, getCache may build and register a store; otherwise this is a plain map
		// lookup that gives null for an unknown key.
		return create ? getCache() : caches.get(getCacheKey());
	}

	/**
	 * Swaps in a new map instead of clearing the old one. Stores are not reset, and later lookups
	 * by any instance create fresh stores.
	 */
	public static void clearCaches() {
		caches = new Hashtable();
	}

	/**
	 * The unlocked get serves the common case fast. The locked recheck stops two racing threads
	 * from each creating a store, where the later put would replace the earlier one.
	 */
	protected MetadataCache4 getCache() {
		final String cacheKey = this.getCacheKey();
		final MetadataCache4 metadataCache4 = MetadataCache.caches.get(cacheKey);
		if (metadataCache4 != null) {
			return metadataCache4;
		}
		synchronized (MetadataCache.caches) {
			if (MetadataCache.caches.containsKey(cacheKey)) {
				return MetadataCache.caches.get(cacheKey);
			}
			final MetadataCache4 metadataCache4Local = new MetadataCache4(this.properties, this.cacheDuration);
			MetadataCache.caches.put(cacheKey, metadataCache4Local);
			return metadataCache4Local;
		}
	}

	/**
	 * Catalogs, Schemas, Tables and Indexes follow the same order: the singular property wins when
	 * non-empty, then the plural one, then the typed default, which is true when unset. A value
	 * that fails to parse gives the default. Example: cachemetadataschema empty and
	 * cachemetadataschemas "false" gives false. Columns, procedures and parameters read a single
	 * property, with the typed property as its default.
	 */
	private static boolean isCached(final MetadataType targetType, final Connection2 cnn) {
		switch (targetType) {
		case Catalogs:
		case Schemas: {
			final String cacheSetting = cnn.getProperty("cachemetadataschema");
			final String cacheSetting2 = cnn.getProperty("cachemetadataschemas");
			final boolean defaultValue = cnn.getBoolean(ConnectionProperty.CacheMetadataSchemas, true);
			try {
				if (!StringUtils.isEmpty(cacheSetting)) {
					return StringUtils.parseBoolean(cacheSetting, defaultValue);
				}
				if (StringUtils.isEmpty(cacheSetting2)) {
					return defaultValue;
				}
				return StringUtils.parseBoolean(cacheSetting2, defaultValue);
			} catch (Exception ex) {
				return defaultValue;
			}
		}
		case Tables: {
			final String cacheSetting = cnn.getProperty("cachemetadatatable");
			final String cacheSetting2 = cnn.getProperty("cachemetadatatables");
			final boolean defaultValue = cnn.getBoolean(ConnectionProperty.CacheMetadataTables, true);
			try {
				if (!StringUtils.isEmpty(cacheSetting)) {
					return StringUtils.parseBoolean(cacheSetting, defaultValue);
				}
				if (StringUtils.isEmpty(cacheSetting2)) {
					return defaultValue;
				}
				return StringUtils.parseBoolean(cacheSetting2, defaultValue);
			} catch (Exception ex2) {
				return defaultValue;
			}
		}
		case Columns: {
			return cnn.getBoolean("cachemetadatatablecolumns",
					cnn.getBoolean(ConnectionProperty.CacheMetadataTableColumns, true));
		}
		case Procedures: {
			return cnn.getBoolean("cachemetadataprocedures",
					cnn.getBoolean(ConnectionProperty.CacheMetadataProcedures, true));
		}
		case SpParameters: {
			return cnn.getBoolean("cachemetadataprocedureparameters",
					cnn.getBoolean(ConnectionProperty.CacheMetadataProcedureParameters, true));
		}
		case Indexes: {
			final String cacheSetting = cnn.getProperty("cachemetadataindex");
			final String cacheSetting2 = cnn.getProperty("cachemetadataindexes");
			final boolean defaultValue = cnn.getBoolean(ConnectionProperty.CacheMetadataIndex, true);
			try {
				if (!StringUtils.isEmpty(cacheSetting)) {
					return StringUtils.parseBoolean(cacheSetting, defaultValue);
				}
				if (StringUtils.isEmpty(cacheSetting2)) {
					return defaultValue;
				}
				return StringUtils.parseBoolean(cacheSetting2, defaultValue);
			} catch (Exception ex3) {
				return defaultValue;
			}
		}
		}
		// A type not handled above is never cached.
		return false;
	}

	@Override
	public MetadataReader getNext() {
		return this.next;
	}

	@Override
	public int getFetchSize() throws Exception {
		if (this.next != null) {
			return this.next.getFetchSize();
		}
		return 0;
	}

	@Override
	public boolean isOpen() throws Exception {
		if (this.next != null) {
			return this.next.isOpen();
		}
		return false;
	}

	@Override
	public CatalogMetadata[] getCatalogs() throws Exception {
		if (this.next == null) {
			return new CatalogMetadata[0];
		}
		if (!this.cacheFlags.catalogs) {
			if (traceEnabled) {
				System.out.println("MetadataQuery: calling next getCatalogs");
			}
			return this.next.getCatalogs();
		}
		// The store is fetched on every call rather than held, so an eviction or key change takes
		// effect on the next lookup. ensureLoaded runs before each read of the store.
		final MetadataCache4 cache = this.getCache();
		cache.ensureLoaded();
		CatalogMetadata[] cached = cache.getCatalogs();
		if (cached != null) {
			return cached;
		}
		// The second read inside the monitor lets a thread that waited while another fetched the
		// same data return the stored copy instead of calling next again.
		synchronized (cache.lockForRead(MetadataType.Catalogs, null, null, null)) {
			cached = cache.getCatalogs();
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println("MetadataQuery: calling next getCatalogs");
			}
			cached = this.next.getCatalogs();
			// Storing and marking happen together under the write monitor. Catalogs are marked
			// Full for any result, including an empty array.
			synchronized (cache.lockForWrite(MetadataType.Catalogs, null, null, null)) {
				cache.setCatalogs(cached);
				cache.markComplete(MetadataType.Catalogs, null, null, null, CacheCompleteness.Full);
			}
			return cached;
		}
	}

	@Override
	public SchemaMetadata[] getSchemas(final String catalog) throws Exception {
		if (this.next == null) {
			return new SchemaMetadata[0];
		}
		if (!this.cacheFlags.schemas) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getSchemas({0})", new String[]{catalog}));
			}
			return this.next.getSchemas(catalog);
		}
		// Follows the same read, lock, recheck, fetch and store steps as getCatalogs.
		final MetadataCache4 metadataCache4 = this.getCache();
		metadataCache4.ensureLoaded();
		SchemaMetadata[] cached = metadataCache4.getSchemas(catalog);
		if (cached != null) {
			return cached;
		}
		synchronized (metadataCache4.lockForRead(MetadataType.Schemas, catalog, null, null)) {
			cached = metadataCache4.getSchemas(catalog);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getSchemas({0})", new String[]{catalog}));
			}
			cached = this.next.getSchemas(catalog);
			synchronized (metadataCache4.lockForWrite(MetadataType.Schemas, catalog, null, null)) {
				// Only a non-empty result is stored and updates catalog completeness. This
				// catalog's schemas are still marked Full below even when next found none.
				if (cached.length > 0) {
					final boolean supportsCatalogs = this.properties
							.getBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
					metadataCache4.setSchemas(catalog, cached);
					// Catalogs become Partial only when one named catalog was asked for on a
					// connection that supports several. Example: catalog "A" with
					// SupportsMultipleCatalogs true gives Partial; a null catalog gives Full.
					metadataCache4.markComplete(MetadataType.Catalogs, null, null, null,
							(catalog != null && supportsCatalogs) ? CacheCompleteness.Partial : CacheCompleteness.Full);
				}
				metadataCache4.markComplete(MetadataType.Schemas, catalog, null, null, CacheCompleteness.Full);
			}
			return cached;
		}
	}

	@Override
	public TableMetadata[] getTables(final String catalog, final String schema, final String table, final String[] types)
			throws Exception {
		if (this.next == null) {
			return new TableMetadata[0];
		}
		if (!this.cacheFlags.tables) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getTables({0}, {1}, {2})",
						new String[]{catalog, schema, table}));
			}
			return this.next.getTables(catalog, schema, table, types);
		}
		final MetadataCache4 cache = this.getCache();
		cache.ensureLoaded();
		TableMetadata[] cached = cache.getTables(catalog, schema, table, types);
		if (cached != null) {
			return cached;
		}
		synchronized (cache.lockForRead(MetadataType.Tables, catalog, schema, table)) {
			cached = cache.getTables(catalog, schema, table, types);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getTables({0}, {1}, {2})",
						new String[]{catalog, schema, table}));
			}
			cached = this.next.getTables(catalog, schema, table, types);
			synchronized (cache.lockForWrite(MetadataType.Tables, catalog, schema, table)) {
				if (cached.length > 0) {
					cache.setTables(catalog, schema, cached);
					// QueryFullMetadata is cast to a String array; indexOf gives -1 when "Tables"
					// is absent. When it is present, catalogs and all schemas are marked Full.
					// Otherwise each is Partial only if the connection supports several of them.
					if (StringUtils.indexOf(
							(String[]) this.properties.getOptionValue(ConnectionProperty.QueryFullMetadata), "Tables") > -1) {
						cache.markComplete(MetadataType.Catalogs, null, null, null, CacheCompleteness.Full);
						cache.markComplete(MetadataType.Schemas, null, null, null, CacheCompleteness.Full);
					} else {
						final boolean supportsCatalogs = this.properties
								.getBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
						final boolean supportsSchemas = this.properties
								.getBoolean(ConnectionProperty.SupportsMultipleSchemas, false);
						cache.markComplete(MetadataType.Catalogs, null, null, null,
								supportsCatalogs ? CacheCompleteness.Partial : CacheCompleteness.Full);
						cache.markComplete(MetadataType.Schemas, catalog, null, null,
								supportsSchemas ? CacheCompleteness.Partial : CacheCompleteness.Full);
					}
				}
				// The fourth argument here is the types array, not the table name. A null table
				// means every table was fetched, so it is marked Full; a named table gives
				// Partial.
				cache.markComplete(MetadataType.Tables, catalog, schema, types,
						(table == null) ? CacheCompleteness.Full : CacheCompleteness.Partial);
			}
			return cached;
		}
	}

	@Override
	public ProcedureMetadata[] getProcedures(final String catalog, final String schemaPattern, final String namePattern)
			throws Exception {
		if (this.next == null) {
			return new ProcedureMetadata[0];
		}
		if (!this.cacheFlags.procedures) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getProcedures({0}, {1}, {2})",
						new String[]{catalog, schemaPattern, namePattern}));
			}
			return this.next.getProcedures(catalog, schemaPattern, namePattern);
		}
		final MetadataCache4 cache = this.getCache();
		cache.ensureLoaded();
		ProcedureMetadata[] cached = cache.getProcedures(catalog, schemaPattern, namePattern);
		if (cached != null) {
			return cached;
		}
		synchronized (cache.lockForRead(MetadataType.Procedures, catalog, schemaPattern, namePattern)) {
			cached = cache.getProcedures(catalog, schemaPattern, namePattern);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getProcedures({0}, {1}, {2})",
						new String[]{catalog, schemaPattern, namePattern}));
			}
			cached = this.next.getProcedures(catalog, schemaPattern, namePattern);
			synchronized (cache.lockForWrite(MetadataType.Procedures, catalog, schemaPattern, namePattern)) {
				// The result is stored even when empty. Completeness is recorded without the name,
				// and it is Full only when namePattern is null.
				cache.setProcedures(catalog, schemaPattern, cached);
				cache.markComplete(MetadataType.Procedures, catalog, schemaPattern, null,
						(namePattern == null) ? CacheCompleteness.Full : CacheCompleteness.Partial);
			}
			return cached;
		}
	}

	@Override
	public ColumnInfo2[] getColumns(final String catalogPattern, final String schemaPattern, final String tablePattern)
			throws Exception {
		if (this.next == null) {
			return new ColumnInfo2[0];
		}
		ColumnInfo2[] results = null;
		// Even with caching off, AllowListExtraColumns trims the result; passing a null store
		// means nothing is saved.
		if (!this.cacheFlags.columns) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getColumns({0}, {1}, {2})",
						new String[]{catalogPattern, schemaPattern, tablePattern}));
			}
			results = this.next.getColumns(catalogPattern, schemaPattern, tablePattern);
			if (this.properties.getBoolean(ConnectionProperty.AllowListExtraColumns, false)) {
				results = this.filterColumns(results, null, catalogPattern, schemaPattern, tablePattern);
			}
			return results;
		}
		boolean filter = false;
		final MetadataCache4 cache = this.getCache();
		cache.ensureLoaded();
		ColumnInfo2[] cached = cache.getColumns(catalogPattern, schemaPattern, tablePattern);
		if (cached != null) {
			return cached;
		}
		synchronized (cache.lockForRead(MetadataType.Columns, catalogPattern, schemaPattern, tablePattern)) {
			cached = cache.getColumns(catalogPattern, schemaPattern, tablePattern);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getColumns({0}, {1}, {2})",
						new String[]{catalogPattern, schemaPattern, tablePattern}));
			}
			// With "Columns" in QueryFullMetadata, one call fetches every column with null
			// patterns. filterColumns then stores each table's group and returns only the
			// requested tables, so later lookups for other tables can be served from the store.
			if (StringUtils.indexOf((String[]) this.properties.getOptionValue(ConnectionProperty.QueryFullMetadata), "Columns") > -1) {
				cached = this.next.getColumns(null, null, null);
				filter = true;
			} else {
				cached = this.next.getColumns(catalogPattern, schemaPattern, tablePattern);
				filter = this.properties.getBoolean(ConnectionProperty.AllowListExtraColumns, false);
			}
			synchronized (cache.lockForWrite(MetadataType.Columns, catalogPattern, schemaPattern, tablePattern)) {
				// On the filter path, filterColumns saves the columns per table. Otherwise the raw
				// result is saved under the requested patterns. No completeness mark is recorded
				// for columns.
				if (filter) {
					cached = this.filterColumns(cached, cache, catalogPattern, schemaPattern, tablePattern);
				} else {
					cache.setColumns(catalogPattern, schemaPattern, tablePattern, cached);
				}
			}
			return cached;
		}
	}

	/**
	 * Key info is never cached; it goes straight to next.
	 */
	@Override
	public KeyInfo[] getKeyInfo(final String catalog, final String schema, final String parentTable,
			final int dataManipulaionLang) throws Exception {
		if (this.next != null) {
			return this.next.getKeyInfo(catalog, schema, parentTable, dataManipulaionLang);
		}
		return null;
	}

	@Override
	public IndexMetadata[] getIndexes(final String catalog, final String schema, final String table) throws Exception {
		if (this.next == null) {
			return new IndexMetadata[0];
		}
		if (!this.cacheFlags.indexes) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getIndexes({0}, {1}, {2})",
						new String[]{catalog, schema, table}));
			}
			return this.next.getIndexes(catalog, schema, table);
		}
		final MetadataCache4 metadataCache4 = this.getCache();
		metadataCache4.ensureLoaded();
		IndexMetadata[] cached = metadataCache4.getIndexes(catalog, schema, table);
		if (cached != null) {
			return cached;
		}
		synchronized (metadataCache4.lockForRead(MetadataType.Indexes, catalog, schema, table)) {
			cached = metadataCache4.getIndexes(catalog, schema, table);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getIndexes({0}, {1}, {2})",
						new String[]{catalog, schema, table}));
			}
			cached = this.next.getIndexes(catalog, schema, table);
			synchronized (metadataCache4.lockForWrite(MetadataType.Indexes, catalog, schema, table)) {
				// Indexes and, below, procedure parameters are saved exactly as returned, with no
				// completeness marks.
				metadataCache4.setIndexes(catalog, schema, table, cached);
			}
			return cached;
		}
	}

	@Override
	public ProcedureParameter[] getProcedureParameters(final String catalog, final String schemaPattern,
			final String namePattern) throws Exception {
		if (this.next == null) {
			return new ProcedureParameter[0];
		}
		if (!this.cacheFlags.procedureParameters) {
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getProcedureParameters({0}, {1}, {2})",
						new String[]{catalog, schemaPattern, namePattern}));
			}
			return this.next.getProcedureParameters(catalog, schemaPattern, namePattern);
		}
		final MetadataCache4 metadataCache4 = this.getCache();
		metadataCache4.ensureLoaded();
		ProcedureParameter[] cached = metadataCache4.getProcedureParameters(catalog, schemaPattern, namePattern);
		if (cached != null) {
			return cached;
		}
		synchronized (metadataCache4.lockForRead(MetadataType.SpParameters, catalog, schemaPattern, namePattern)) {
			cached = metadataCache4.getProcedureParameters(catalog, schemaPattern, namePattern);
			if (cached != null) {
				return cached;
			}
			if (traceEnabled) {
				System.out.println(StringUtils.format("MetadataQuery: calling next getProcedureParameters({0}, {1}, {2})",
						new String[]{catalog, schemaPattern, namePattern}));
			}
			cached = this.next.getProcedureParameters(catalog, schemaPattern, namePattern);
			synchronized (metadataCache4.lockForWrite(MetadataType.SpParameters, catalog, schemaPattern, namePattern)) {
				metadataCache4.setProcedureParameters(catalog, schemaPattern, namePattern, cached);
			}
			return cached;
		}
	}

	@Override
	public QueryRequest createRequest(final QueryStatement rpc) throws Exception {
		if (this.next != null) {
			return this.next.createRequest(rpc);
		}
		return null;
	}

	@Override
	public ResultCursor getCursor(final QueryRequest command) throws Exception {
		if (this.next != null) {
			return this.next.getCursor(command);
		}
		return null;
	}

	@Override
	public ResultSetWrapper executeQuery(final QueryRequest command, final ColumnList2 metadata, final int options)
			throws Exception {
		if (this.next != null) {
			return this.next.executeQuery(command, metadata, options);
		}
		return null;
	}

	@Override
	public void open() throws Exception {
		if (this.next != null) {
			this.next.open();
		}
	}

	@Override
	public void close() throws Exception {
		if (this.next != null) {
			this.next.close();
		}
	}

	@Override
	public void reset() throws Exception {
		if (this.next != null) {
			this.next.reset();
		}
	}

	@Override
	public void flush() throws Exception {
		if (this.next != null) {
			this.next.flush();
		}
	}

	@Override
	public void setAutoCommit(final boolean enabled) throws Exception {
		if (this.next != null) {
			this.next.setAutoCommit(enabled);
		}
	}

	@Override
	public void commit() throws Exception {
		if (this.next != null) {
			this.next.commit();
		}
	}

	@Override
	public void rollback() throws Exception {
		if (this.next != null) {
			this.next.rollback();
		}
	}

	@Override
	public void cancel() throws Exception {
		if (this.next != null) {
			this.next.cancel();
		}
	}

	/**
	 * Unlike the other calls, this one is not forwarded to next.
	 */
	@Override
	public void releaseRequest(final QueryRequest command) throws Exception {
	}

	@Override
	public void setFetchSize(final int fetchSize) throws Exception {
		if (this.next != null) {
			this.next.setFetchSize(fetchSize);
		}
	}

	/**
	 * Only drops the map entry. Every instance sharing the key gets a new empty store from
	 * getCache on its next lookup.
	 */
	public void evictCurrent() {
		synchronized (MetadataCache.caches) {
			final String cacheKey = this.getCacheKey();
			if (MetadataCache.caches.containsKey(cacheKey)) {
				MetadataCache.caches.remove(cacheKey);
			}
		}
	}

	/**
	 * Creates the store when none exists, then invalidates the given range inside it.
	 */
	public void invalidate(final MetadataType type, final String catalog, final String schema, final String table) {
		final MetadataCache4 metadataCache4 = this.getCache();
		metadataCache4.invalidate(type, catalog, schema, table);
	}

	/**
	 * Rebuilds the key from current properties. If it changed and a store exists under the old
	 * key, a store shared with other instances is reset, and this instance then joins the store
	 * under the new key, or registers a clone taken after the reset. A store used only by this
	 * instance simply moves to the new key. If no store exists under the old key, the field keeps
	 * the old key.
	 */
	public void updateCacheKey() {
		synchronized (MetadataCache.caches) {
			final String pgCacheKey = this.buildCacheKey();
			if (!this.cacheKey.equals(pgCacheKey) && MetadataCache.caches.containsKey(this.cacheKey)) {
				final MetadataCache4 cache = MetadataCache.caches.get(this.cacheKey);
				if (cache.referenceCount() > 1) {
					cache.reset();
					if (MetadataCache.caches.containsKey(pgCacheKey)) {
						MetadataCache.caches.get(pgCacheKey).addReference();
					} else {
						MetadataCache.caches.put(pgCacheKey, cache.clone());
					}
				} else {
					MetadataCache.caches.remove(this.cacheKey);
					MetadataCache.caches.put(pgCacheKey, cache);
				}
				this.cacheKey = pgCacheKey;
			}
		}
	}

	/**
	 * Resets the store in place, so every instance sharing the key loses its cached data; nothing
	 * happens when no store exists.
	 */
	public void refreshCache() {
		synchronized (MetadataCache.caches) {
			if (MetadataCache.caches.containsKey(this.cacheKey)) {
				MetadataCache.caches.get(this.cacheKey).reset();
			}
		}
	}

	/**
	 * Catalogs always follow the Schemas setting, and tablesAlternate follows tables.
	 */
	public static CacheSettings buildCacheSettings(final Connection2 cnn) {
		final CacheSettings settings = new CacheSettings();
		settings.catalogs = settings.schemas = isCached(MetadataType.Schemas, cnn);
		settings.tablesAlternate = settings.tables = isCached(MetadataType.Tables, cnn);
		settings.columns = isCached(MetadataType.Columns, cnn);
		settings.procedures = isCached(MetadataType.Procedures, cnn);
		settings.procedureParameters = isCached(MetadataType.SpParameters, cnn);
		settings.indexes = isCached(MetadataType.Indexes, cnn);
		return settings;
	}

	/**
	 * Groups columns by table. When a store is given, it saves every group under that group's own
	 * names before filtering, so groups outside the request are cached too. A group is kept when
	 * its first column equals each non-empty argument, ignoring case; this is plain equality, not
	 * pattern matching. Output follows the map's case-insensitive key order. Example: groups for
	 * T1 and T2 with table "t1" save both groups and return only T1.
	 */
	private ColumnInfo2[] filterColumns(final ColumnInfo2[] columns, final MetadataCache4 cache, final String catalog,
			final String schema, final String table) {
		final List<ColumnInfo2> items = new ArrayList();
		final TreeMap<String, List<ColumnInfo2>> groups = this.groupByName(columns);
		for (final String key : groups.keySet()) {
			final List<ColumnInfo2> section = groups.get(key);
			if (cache != null) {
				cache.setColumns(section.get(0).getCatalog(), section.get(0).getSchema(), section.get(0).getTable(),
						section.toArray(new ColumnInfo2[0]));
			}
			if (!StringUtils.isEmpty(catalog)
					&& !StringUtils.equalsIgnoreCase(section.get(0).getCatalog(), catalog)) {
				continue;
			}
			if (!StringUtils.isEmpty(schema)
					&& !StringUtils.equalsIgnoreCase(section.get(0).getSchema(), schema)) {
				continue;
			}
			if (!StringUtils.isEmpty(table)
					&& !StringUtils.equalsIgnoreCase(section.get(0).getTable(), table)) {
				continue;
			}
			items.addAll(section);
		}
		return items.toArray(new ColumnInfo2[0]);
	}

	/**
	 * Property names starting with "_persist_" are skipped. Sensitive properties count only when
	 * initiateoauth is OFF and the property was set explicitly. Only non-String raw values add
	 * ";name=hashCode". Example: "a=b" plus a property x holding Integer 30 gives "A=B;X=30". The
	 * result is uppercased, so keys that differ only in case collide.
	 */
	private String buildCacheKey() {
		String cacheKey = this.properties.getConnectionString();
		boolean oauthOff = StringUtils.equalsIgnoreCase("OFF", this.properties.getProperty("initiateoauth"));
		for (final String p : this.properties.getAllPropertyNames()) {
			if (p.startsWith("_persist_")) {
				continue;
			}
			final boolean isSetExplicitly = this.properties.isExplicitlySet(p);
			if (this.properties.isSensitive(p) && (!oauthOff || !isSetExplicitly)) {
				continue;
			}
			final Object value = this.properties.getRawProperty(p);
			if (!(value instanceof String)) {
				cacheKey = cacheKey + ";" + p + "=" + value.hashCode();
			}
		}
		return cacheKey.toUpperCase();
	}

	/**
	 * An absent or empty value gives the default of 3600 passed by the constructor. A non-numeric
	 * value is logged at level 3 and also gives the default.
	 */
	private int readCacheDuration(final int defaultValue) {
		final String cacheDuration = this.properties.getProperty("schemacacheduration");
		if (!StringUtils.isEmpty(cacheDuration)) {
			try {
				return StringUtils.parseInt(cacheDuration);
			} catch (NumberFormatException ex) {
				this.properties.log("The QueryCache property requires a numeric value.", 3, "META", "Cache ");
				return defaultValue;
			}
		}
		return defaultValue;
	}

	/**
	 * An empty key is rebuilt as well as a null one.
	 */
	private String getCacheKey() {
		if (StringUtils.isEmpty(this.cacheKey)) {
			this.cacheKey = this.buildCacheKey();
		}
		return this.cacheKey;
	}

	// Returns true when the given names differ from lastKey; '\0' characters in lastKey are skipped.
	private boolean matchesLastKey(final String catalog, final String schema, final String table) {
		// Walks both strings backwards from their last character, the table first, so table must
		// not be null. Each table character is uppercased; lastKey is compared as stored.
		int p = table.length() - 1;
		int n = this.lastKey.length() - 1;
		while (p >= 0) {
			if (n < 0) {
				return true;
			}
			final char ch = this.lastKey.charAt(n);
			// A '\0' in lastKey is skipped without consuming a character of the name.
			if (ch == '\0') {
				n--;
				continue;
			}
			if (ch != Character.toUpperCase(table.charAt(p))) {
				return true;
			}
			p--;
			n--;
		}
		if (StringUtils.isEmpty(schema)) {
			// When a part is empty or used up, the names differ only if lastKey still holds a
			// non-separator character. Example: lastKey "S\0T" with schema "S", table "T" and an
			// empty catalog returns false.
			return n > 0 && this.lastKey.charAt(n) != '\0';
		}
		p = schema.length() - 1;
		while (p >= 0) {
			final char ch = this.lastKey.charAt(n);
			if (ch == '\0') {
				n--;
				continue;
			}
			if (ch != Character.toUpperCase(schema.charAt(p))) {
				return true;
			}
			p--;
			n--;
		}
		if (StringUtils.isEmpty(catalog)) {
			return n > 0 && this.lastKey.charAt(n) != '\0';
		}
		p = catalog.length() - 1;
		while (p >= 0) {
			final char ch = this.lastKey.charAt(n);
			if (ch == '\0') {
				n--;
				continue;
			}
			if (ch != Character.toUpperCase(catalog.charAt(p))) {
				return true;
			}
			p--;
			n--;
		}
		return n > 0 && this.lastKey.charAt(n) != '\0';
	}

	/**
	 * Keys compare without regard to case. A new key is built only when a column's names differ
	 * from lastKey, so a run of columns from one table reuses it. Columns with equal keys share a
	 * list even when they are not adjacent.
	 */
	private TreeMap<String, List<ColumnInfo2>> groupByName(final ColumnInfo2[] columns) {
		final TreeMap<String, List<ColumnInfo2>> results = new TreeMap(String.CASE_INSENSITIVE_ORDER);
		for (final ColumnInfo2 column : columns) {
			if (this.lastKey == null) {
				this.lastKey = MetadataCache4.buildKey(column.getCatalog(), column.getSchema(), column.getTable());
			} else if (this.matchesLastKey(column.getCatalog(), column.getSchema(), column.getTable())) {
				this.lastKey = MetadataCache4.buildKey(column.getCatalog(), column.getSchema(), column.getTable());
			}
			if (results.containsKey(this.lastKey)) {
				results.get(this.lastKey).add(column);
			} else {
				final List<ColumnInfo2> ls = new ArrayList();
				ls.add(column);
				results.put(this.lastKey, ls);
			}
		}
		return results;
	}
}
