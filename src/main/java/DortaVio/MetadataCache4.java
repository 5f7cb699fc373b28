package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The metadata a connection keeps in memory, shared by the connections of the same settings: catalogs,
 * schemas, tables, procedures, columns, indexes and procedure parameters, with how complete each list
 * is. It expires after its duration (seconds; 0 keeps it), and forgets what is invalidated.
 */
public class MetadataCache4 implements Cloneable, CacheStore {
	private final Connection2 properties;
	private final int cacheDuration;
	private long loadedAt;
	private int references = 1;

	private Hashtable<String, Object[]> entries = new Hashtable<String, Object[]>();
	private Hashtable<String, CacheCompleteness> completeness = new Hashtable<String, CacheCompleteness>();
	private final Hashtable<MetadataType, Object> locks = new Hashtable<MetadataType, Object>();

	public MetadataCache4(Connection2 properties, int cacheDuration) {
		this.properties = properties;
		this.cacheDuration = cacheDuration;
		this.loadedAt = System.currentTimeMillis();
		for (MetadataType type : MetadataType.values()) {
			locks.put(type, new Object());
		}
	}

	/** The name as the cache keys it: trimmed and without case; "" for null. */
	public static String normalizeName(String name) {
		return name == null ? "" : name.trim().toLowerCase();
	}

	/** Same as {@link #normalizeName(String)}. */
	public static String toKey(String name) {
		return normalizeName(name);
	}

	/** The key of a table: its catalog, schema and name. */
	public static String buildKey(String catalog, String schema, String table) {
		return normalizeName(catalog) + "|" + normalizeName(schema) + "|" + normalizeName(table);
	}

	/** The qualified name of a table: "catalog.schema.table" without the parts it does not have. */
	public static String qualifiedName(String catalog, String schema, String table) {
		StringBuilder sb = new StringBuilder();
		for (String part : new String[] { catalog, schema, table }) {
			if (!StringUtils.isNullOrEmpty(part)) {
				if (sb.length() > 0) {
					sb.append('.');
				}
				sb.append(part);
			}
		}
		return sb.toString();
	}

	private static String key(MetadataType type, String catalog, String schema, Object name) {
		String n;
		if (name instanceof String[]) {
			StringBuilder sb = new StringBuilder();
			for (String s : (String[]) name) {
				sb.append(normalizeName(s)).append(',');
			}
			n = sb.toString();
		} else {
			n = name == null ? "" : normalizeName(name.toString());
		}
		return type.name() + "|" + normalizeName(catalog) + "|" + normalizeName(schema) + "|" + n;
	}

	public Connection2 getProperties() {
		return properties;
	}

	public synchronized void addReference() {
		references++;
	}

	public synchronized int referenceCount() {
		return references;
	}

	/** Forgets everything when the cache expired. */
	public synchronized void ensureLoaded() {
		if (cacheDuration > 0 && System.currentTimeMillis() - loadedAt > cacheDuration * 1000L) {
			reset();
		}
	}

	/**
	 * Whether the cached metadata outlived the duration; an expired cache forgets everything, so what
	 * is stored after the check is fresh again.
	 */
	public synchronized boolean isExpired(MetadataType type, String catalog, String schema, String name) {
		if (cacheDuration > 0 && System.currentTimeMillis() - loadedAt > cacheDuration * 1000L) {
			reset();
			return true;
		}
		return false;
	}

	/** A connection starts using the cache. */
	public synchronized void open() {
		references++;
	}

	/** A connection stops using the cache. */
	public synchronized void close() {
		if (references > 0) {
			references--;
		}
	}

	/** Forgets everything. */
	public synchronized void reset() {
		entries = new Hashtable<String, Object[]>();
		completeness = new Hashtable<String, CacheCompleteness>();
		loadedAt = System.currentTimeMillis();
	}

	/** A cache of its own with the same content. */
	@Override
	public synchronized MetadataCache4 clone() {
		MetadataCache4 copy = new MetadataCache4(properties, cacheDuration);
		copy.entries = new Hashtable<String, Object[]>(entries);
		copy.completeness = new Hashtable<String, CacheCompleteness>(completeness);
		copy.loadedAt = loadedAt;
		return copy;
	}

	/** The lock to hold while reading a kind of metadata from its source. */
	public Object lockForRead(MetadataType type, String catalog, String schema, String name) {
		return locks.get(type);
	}

	/** The lock to hold while storing a kind of metadata. */
	public Object lockForWrite(MetadataType type, String catalog, String schema, String name) {
		return this;
	}

	/** Records how complete the cached list of a kind is for a catalog and schema (and table types). */
	public synchronized void markComplete(MetadataType type, String catalog, String schema, Object types,
			CacheCompleteness state) {
		completeness.put(key(type, catalog, schema, types), state);
	}

	private CacheCompleteness stateOf(MetadataType type, String catalog, String schema, Object types) {
		CacheCompleteness state = completeness.get(key(type, catalog, schema, types));
		return state == null ? CacheCompleteness.Empty : state;
	}

	/** Forgets the metadata of a kind for a table (all metadata for catalogs). */
	public synchronized void invalidate(MetadataType type, String catalog, String schema, String table) {
		if (type == MetadataType.Catalogs) {
			reset();
			return;
		}
		entries.remove(key(type, catalog, schema, table));
		if (type == MetadataType.Tables || type == MetadataType.Views || type == MetadataType.Procedures) {
			entries.remove(key(type, catalog, schema, null));
			List<String> stale = new ArrayList<String>();
			String prefix = type.name() + "|" + normalizeName(catalog) + "|" + normalizeName(schema) + "|";
			for (String k : completeness.keySet()) {
				if (k.startsWith(prefix)) {
					stale.add(k);
				}
			}
			for (String k : stale) {
				completeness.put(k, CacheCompleteness.Partial);
			}
		}
	}

	/** Forgets all that is kept of a table, in any catalog and schema. */
	@Override
	public synchronized void invalidate(String tableName) {
		String suffix = "|" + normalizeName(tableName);
		List<String> stale = new ArrayList<String>();
		for (String k : entries.keySet()) {
			if (k.endsWith(suffix)) {
				stale.add(k);
			}
		}
		for (String k : stale) {
			entries.remove(k);
		}
	}

	public synchronized CatalogMetadata[] getCatalogs() {
		return (CatalogMetadata[]) entries.get(key(MetadataType.Catalogs, null, null, null));
	}

	public synchronized void setCatalogs(CatalogMetadata[] catalogs) {
		put(key(MetadataType.Catalogs, null, null, null), catalogs);
	}

	public synchronized SchemaMetadata[] getSchemas(String catalog) {
		return (SchemaMetadata[]) entries.get(key(MetadataType.Schemas, catalog, null, null));
	}

	public synchronized void setSchemas(String catalog, SchemaMetadata[] schemas) {
		put(key(MetadataType.Schemas, catalog, null, null), schemas);
	}

	/**
	 * The cached tables of a catalog and schema that match a name and types: all of them when the
	 * list is complete, else the matches when there are some; null when the source must be asked.
	 */
	public synchronized TableMetadata[] getTables(String catalog, String schema, String table, String[] types) {
		TableMetadata[] all = (TableMetadata[]) entries.get(key(MetadataType.Tables, catalog, schema, null));
		if (all == null) {
			return null;
		}
		List<TableMetadata> matches = new ArrayList<TableMetadata>();
		for (TableMetadata t : all) {
			if ((table == null || StringUtils.equalsIgnoreCase(table, t.getTableName()))
					&& (types == null || types.length == 0 || StringUtils.indexOf(types, t.getTableType()) > -1)) {
				matches.add(t);
			}
		}
		boolean complete = stateOf(MetadataType.Tables, catalog, schema, types) == CacheCompleteness.Full;
		if (matches.isEmpty() && !complete) {
			return null;
		}
		return matches.toArray(new TableMetadata[matches.size()]);
	}

	/** Stores tables of a catalog and schema, adding them to those already kept. */
	public synchronized void setTables(String catalog, String schema, TableMetadata[] tables) {
		String k = key(MetadataType.Tables, catalog, schema, null);
		List<TableMetadata> merged = new ArrayList<TableMetadata>();
		TableMetadata[] old = (TableMetadata[]) entries.get(k);
		if (old != null) {
			for (TableMetadata t : old) {
				boolean replaced = false;
				for (TableMetadata n : tables) {
					if (StringUtils.equalsIgnoreCase(t.getTableName(), n.getTableName())) {
						replaced = true;
					}
				}
				if (!replaced) {
					merged.add(t);
				}
			}
		}
		for (TableMetadata n : tables) {
			merged.add(n);
		}
		put(k, merged.toArray(new TableMetadata[merged.size()]));
	}

	/** The cached procedures of a catalog and schema that match a name, as {@link #getTables} does. */
	public synchronized ProcedureMetadata[] getProcedures(String catalog, String schema, String name) {
		ProcedureMetadata[] all = (ProcedureMetadata[]) entries.get(key(MetadataType.Procedures, catalog, schema, null));
		if (all == null) {
			return null;
		}
		List<ProcedureMetadata> matches = new ArrayList<ProcedureMetadata>();
		for (ProcedureMetadata p : all) {
			if (name == null || StringUtils.equalsIgnoreCase(name, p.getName())) {
				matches.add(p);
			}
		}
		boolean complete = stateOf(MetadataType.Procedures, catalog, schema, null) == CacheCompleteness.Full;
		if (matches.isEmpty() && !complete) {
			return null;
		}
		return matches.toArray(new ProcedureMetadata[matches.size()]);
	}

	public synchronized void setProcedures(String catalog, String schema, ProcedureMetadata[] procedures) {
		put(key(MetadataType.Procedures, catalog, schema, null), procedures);
	}

	public synchronized ColumnInfo2[] getColumns(String catalog, String schema, String table) {
		return (ColumnInfo2[]) entries.get(key(MetadataType.Columns, catalog, schema, table));
	}

	public synchronized void setColumns(String catalog, String schema, String table, ColumnInfo2[] columns) {
		put(key(MetadataType.Columns, catalog, schema, table), columns);
	}

	public synchronized IndexMetadata[] getIndexes(String catalog, String schema, String table) {
		return (IndexMetadata[]) entries.get(key(MetadataType.Indexes, catalog, schema, table));
	}

	public synchronized void setIndexes(String catalog, String schema, String table, IndexMetadata[] indexes) {
		put(key(MetadataType.Indexes, catalog, schema, table), indexes);
	}

	public synchronized ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) {
		return (ProcedureParameter[]) entries.get(key(MetadataType.SpParameters, catalog, schema, procedure));
	}

	public synchronized void setProcedureParameters(String catalog, String schema, String procedure,
			ProcedureParameter[] parameters) {
		put(key(MetadataType.SpParameters, catalog, schema, procedure), parameters);
	}

	private void put(String key, Object[] value) {
		if (value == null) {
			entries.remove(key);
		} else {
			entries.put(key, value);
		}
	}
}
