/*
 * Holds table metadata split by table type and procedure metadata by name, and tells callers
 * whether the cache can answer a lookup. The constructor creates one TableTypeCache per table type
 * and view type from the options, keyed by the upper-cased type name; addEntry files table
 * metadata under its own type and procedures under a normalized name. Completeness states guard
 * reads: a lookup returns null, meaning the source must be asked, unless the cache is Full or a
 * named entry is found. setState raises states but never lowers a Full one, while clearMetadata
 * lowers the procedure state directly.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

// Cache of table and procedure metadata.
class MetadataCache2 {

	/**
	 * Completeness of the procedure map only; each TableTypeCache keeps its own state.
	 */
	private CacheCompleteness state;
	private SchemaMetadata connection;
	private Connection2 options;
	private Hashtable procedures;
	/**
	 * Keys are upper-cased type names, so every lookup upper-cases first, as matchTables and
	 * getTableEntries do.
	 */
	private Hashtable<String, TableTypeCache> tables;	

	/**
	 * @param connection
	 *            The connection to the cache is on
	 * @param options
	 *            The options that define the metadata options
	 */
	MetadataCache2(SchemaMetadata connection, Connection2 options) {
		super();
		this.connection = connection;
		this.state = CacheCompleteness.Empty;
		this.procedures = new Hashtable();
		this.options = options;

		this.tables = new Hashtable<String, TableTypeCache>();
		TableTypeProvider globalOptions = options.getTableTypeProvider();

		String[] tableTypes = globalOptions.getTableTypes();
		for (int i = 0; i < tableTypes.length; i++) {
			tables.put(tableTypes[i].toUpperCase(), new TableTypeCache(tableTypes[i]));
		}

		String[] generalTypes = globalOptions.getViewTypes();
		for (int i = 0; i < generalTypes.length; i++) {
			// A view type whose upper-cased name equals a table type replaces that type's cache.
			tables.put(generalTypes[i].toUpperCase(), new TableTypeCache(generalTypes[i]));
		}
	}

	/**
	 * Without a wildcard all entries are gathered, yet the list is returned only when state is
	 * Full, since a partial map cannot prove it holds every entry. With a wildcard a hit is
	 * returned in any state; a miss gives an empty list when Full and null otherwise. Example:
	 * state Partial, key present gives one entry, key absent gives null.
	 */
	private static List<Object> filterEntries(CacheCompleteness state, String wildCard, Hashtable entries) {
		List results = new ArrayList();

		if (wildCard == null) {
			Enumeration e = entries.keys();
			while (e.hasMoreElements()) {
				results.add(entries.get(e.nextElement()));
			}
		} else {
			String key = MetadataCache4.normalizeName(wildCard);
			if (entries.containsKey(key)) {
				results.add(entries.get(key));
			}
		}
		if (wildCard == null && state != CacheCompleteness.Full) {
			return null;
		}
		if (results.size() == 0 && state != CacheCompleteness.Full) {
			return null;

		}
		return results;
	}

	public SchemaMetadata getConnection() {
		return this.connection;
	}

	/**
	 * @param type
	 *            The kind of metadata to clear
	 * @param wildCard
	 *            An optional search specifier
	 */
	public void clearMetadata(MetadataType type, String wildCard) {
		if (type == MetadataType.Tables) {
			// Only the TABLE cache is cleared here and only VIEW below; caches of other registered
			// types stay as they are.
			if (tables.containsKey("TABLE")) {
				tables.get("TABLE").clear(wildCard);
			}
		} else if (type == MetadataType.Views) {
			if (tables.containsKey("VIEW")) {
				tables.get("VIEW").clear(wildCard);
			}
		} else if (type == MetadataType.Procedures) {
			if (wildCard != null) {
				wildCard = MetadataCache4.normalizeName(wildCard);
				// The removal is done on a copy that then replaces the map, so a caller still
				// holding the old map keeps it unchanged; with one name gone the map can no longer
				// be Full, hence Partial.
				Hashtable proceduresTmp = (Hashtable) this.procedures.clone();
				proceduresTmp.remove(wildCard);
				procedures = proceduresTmp;
				state = CacheCompleteness.Partial;
			} else {
				procedures = new Hashtable();
				state = CacheCompleteness.Empty;
			}
		}
	}

	/**
	 * Set the state for a object s metadata held in the cache
	 * 
	 * @param type
	 * @param state
	 * @param wildCard
	 * 
	 */
	public void setState(MetadataType type, CacheCompleteness state, String[] wildCard) {
		if (type == MetadataType.Tables) {

			List<TableTypeCache> l = matchTables(wildCard);

			Iterator<TableTypeCache> j = l.iterator();

			while (j.hasNext()) {

				TableTypeCache element = j.next();
				
				// we set to partial, but we do not overwrite a full state
				if (element.state != CacheCompleteness.Full) {
					element.state = state;
				}
			}

		} else if (type == MetadataType.Procedures) {
			// As for tables, a Full procedure state is kept; only clearMetadata lowers it.
			if (this.state != CacheCompleteness.Full) {
				this.state = state;
			}
		}

	}

	/**
	 * Add the meta data for a specified data object (such as a table, or procedure) into the cache
	 * 
	 * @param type
	 * @param name
	 * @param value
	 */
	public void addEntry(MetadataType type, String name, Object value) {
		if (type == MetadataType.Tables) {

			TableTypeCache t = null;
			String k = ((TableMetadata) value).getTableType();

			// Metadata without a table type is filed as TABLE.
			if (k == null) {
				k = "TABLE";
			} else {
				k = k.toUpperCase();
			}

			if (tables.containsKey(k)) {
				t = tables.get(k);
			} else {
				// The type must be one registered in the constructor; if not, this assertion fails
				// when assertions are enabled, and otherwise t stays null and the put below throws
				// NullPointerException.
				assert false;
			}

			t.put(name, value);
		} else if (type == MetadataType.Procedures) {
			name = MetadataCache4.normalizeName(name);
			// An entry under the same normalized name is replaced.
			if (this.procedures.containsKey(name)) {
				this.procedures.remove(name);
				this.procedures.put(name, value);
			} else {
				this.procedures.put(name, value);
			}
		}

	}

	/**
	 * Get the meta data for a data object by name
	 * 
	 * @param type
	 * @param wildCard
	 * @param filterparamsInName
	 * @return The meta data
	 */
	public List<Object> getEntries(MetadataType type, String wildCard, String[] filterparamsInName) {
		if (type == MetadataType.Procedures) {
			return getProcedures(wildCard);
		}

		else if (type == MetadataType.Tables) {
			return getTableEntries(wildCard, filterparamsInName);
		} else {
			return null;
		}
	}

	private List<TableTypeCache> matchTables(String[] filterparamsInName) {
		List<TableTypeCache> results = new ArrayList<TableTypeCache>();
		// A null array or a null first element selects every type cache; otherwise names matching
		// no registered type are skipped.
		if (filterparamsInName == null || filterparamsInName[0] == null) {
			Enumeration e = tables.keys();
			while (e.hasMoreElements()) {
				results.add(tables.get(e.nextElement()));
			}
		} else {
			for (int i = 0; i < filterparamsInName.length; i++) {
				String k = filterparamsInName[i].toUpperCase();
				if (tables.containsKey(k)) {
					results.add(tables.get(k));
				}
			}
		}
		return results;
	}

	private List<Object> getProcedures(String wildCard) {
		return filterEntries(this.state, wildCard, procedures);

	}

	private List<Object> getTableEntries(String wildCard, String[] filterparamsInName) {
		List<Object> results = new ArrayList<Object>();

		List<String> filter = new ArrayList<String>();
		if (filterparamsInName == null) {
			Enumeration e = tables.keys();
			while (e.hasMoreElements()) {
				filter.add((String) e.nextElement());
			}
		} else {
			for (int i = 0; i < filterparamsInName.length; i++) {
				filter.add(filterparamsInName[i].toUpperCase());
			}
		}
		for (int j = 0; j < filter.size(); j++) {
			String k = filter.get(j);
			if (tables.containsKey(k)) {
				List tmp = tables.get(k).find(wildCard);
				// If any selected type cannot answer, the whole lookup gives null rather than a
				// partial list, so the caller must read all types from the source.
				if (tmp == null) {
					return null;
				} else {
					results.addAll(tmp);
				}
			}
		}
		return results;
	}
	
	@Override
	public MetadataCache2 clone() {
		MetadataCache2 tmp = new MetadataCache2(this.connection, this.options);
		// The copy constructor copies references only, so both caches share the same
		// TableTypeCache objects and changes through one are seen through the other; the caches
		// built by the constructor call above are dropped.
		tmp.tables = new Hashtable<String, TableTypeCache>(this.tables);
		tmp.state = this.state;
		tmp.procedures = new Hashtable(this.procedures);
		return tmp;
	}
}
