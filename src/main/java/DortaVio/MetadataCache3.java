/*
 * Keeps cached catalog metadata as one MetadataCache2 per schema, keyed by MetadataCache4.toKey of
 * the schema name, plus a completeness state for the schema list. put adds schemas or per-schema
 * objects, and lookup answers from those entries, returning null whenever the cache cannot give a
 * complete answer. The invalidate and state methods clear or mark entries for one schema or, with
 * a null pattern, for all of them.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * In memory store of metadata that has been cached
 */
class MetadataCache3 {

    /**
     * State of the data stored
     */
    public CacheCompleteness cacheState;

    /**
     * Metadata the cache is associated with.
     */
    private CatalogMetadata owner;
    /**
     * The connection used when storing new metadata in the cache.
     */
    private Connection2 context;
    /**
     * Individual cache entries.
     */
    private Hashtable<String, MetadataCache2> entries;

    /**
     * The cache starts Empty with no entries; nothing in this class sets the state to Full, so the
     * full-list answers in lookup depend on cacheState being assigned through the public field.
     */
    public MetadataCache3(CatalogMetadata owner, Connection2 context) {
        this.owner = owner;
        this.context = context;
        this.cacheState = CacheCompleteness.Empty;
        this.entries = new Hashtable();
    }

    /**
     * The metadata associated with the cache.
     */
    public CatalogMetadata getOwner() {
        return owner;
    }

    /**
     * Invalidate the cached data
     *
     * @param pattern - where to start invalidating, null invalidates all.
     */
    public void invalidate(MetadataType type, String pattern, String prefix) {
        // Dropping schemas affects the entry table itself: a null pattern discards every entry and
        // resets the state to Empty, while a named schema is removed and the state drops to
        // Partial, since the schema list is no longer known to be complete.
        if (type == MetadataType.Schemas) {
            if (pattern == null) {
                entries = new Hashtable();
                cacheState = CacheCompleteness.Empty;
                return;
            }

            String key = MetadataCache4.toKey(pattern);

            // An unknown schema name changes nothing, including the state.
            if (entries.containsKey(key)) {
                // copy the table before removing so existing references to the old table are left unchanged
                Hashtable clonedEntries = (Hashtable)entries.clone();
                clonedEntries.remove(key);
                entries = clonedEntries;
                cacheState = CacheCompleteness.Partial;
            }
            return;
        }

        // For any other metadata type the schema entries stay; only that type's cached objects are
        // cleared, with prefix passed through, in every schema or in the one matching the pattern.
        if (pattern == null) {
            List<MetadataCache2> values = listEntries();

            for (MetadataCache2 cache : values) {
                cache.clearMetadata(type, prefix);
            }
        } else {
            MetadataCache2 values = getEntry(pattern);
            if (values != null) {
                values.clearMetadata(type, prefix);
            }
        }
    }

    /**
     * Locates the MetadataCache for the pattern provided.
     */
    public MetadataCache2 getEntry(String pattern) {
        // Returns null when no entry exists for the normalized key, so callers must check before
        // use.
        MetadataCache2 result = null;
        String key = MetadataCache4.toKey(pattern);
        if (entries.containsKey(key)) {
            result = entries.get(key);
        }

        return result;
    }

    private List<MetadataCache2> listEntries() {
        // Copies the values into a new list so callers can iterate while the entries table is
        // replaced or changed.
        List<MetadataCache2> copy = new ArrayList();
        Enumeration keys = entries.keys();
        while (keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            copy.add(entries.get(key));
        }
        return copy;
    }

    /**
     * Invalidates the stored tables within the schema at the state provided.
     */
    public void invalidateTables(String schemaName, String[] tableNames, CacheCompleteness newState) {
        applyState(MetadataType.Tables, newState, schemaName, tableNames);
    }

    /**
     * Sets the procedure state for the schema provided.
     */
    public void invalidateProcedures(String schemaName, CacheCompleteness newState) {
        applyState(MetadataType.Procedures, newState, schemaName, null);
    }

    /**
     * Add the cache for the type provided.
     */
    public void put(MetadataType type, String key, String subKey, Object cache) {
        // For schemas the key argument is not used: subKey always ends up mapped to a fresh
        // MetadataCache2 around the given SchemaMetadata, discarding any objects cached under the
        // previous entry for that schema.
        if (type == MetadataType.Schemas) {
            String recordKey = MetadataCache4.toKey(subKey);
            if (!entries.containsKey(recordKey)) {
                entries.put(recordKey, new MetadataCache2((SchemaMetadata)cache, context));
            } else {
                entries.remove(recordKey);
                entries.put(recordKey, new MetadataCache2((SchemaMetadata)cache, context));
            }
        } else {
            MetadataCache2 cacheEntry = null;

            // For other types key names the schema; when it has no entry yet, a placeholder
            // SchemaMetadata is built from the owner's name (null without an owner) and the schema
            // name, so objects can be cached before the schema itself.
            String recordKey = MetadataCache4.toKey(key);
            if (entries.containsKey(recordKey)) {
                cacheEntry = entries.get(recordKey);
            } else {
                cacheEntry = new MetadataCache2(new SchemaMetadata(owner == null ? null : owner.getName(), key, null), context);
                entries.put(recordKey, cacheEntry);
            }

            cacheEntry.addEntry(type, subKey, cache);
        }
    }

    /**
     * Loads the requested metadata from the cache and returns the values.  
     */
    public List<Object> lookup(MetadataType type, String sName, String objName, String[] filters) {
        // Candidates are every schema entry when sName is null, otherwise at most the one matching
        // entry.
        List found = new ArrayList();

        if (sName == null) {
            found.addAll(listEntries());
        } else {
            MetadataCache2 cache = getEntry(sName);
            if (cache != null) {
                found.add(cache);
            }
        }

        // Schema lookups return the connections of the candidate entries; a null result signals a
        // miss that must be loaded elsewhere.
        if (MetadataType.Schemas == type) {
            if ((sName == null) && (cacheState != CacheCompleteness.Full)) {
                return null;
            }

            // An absent schema is reported as absent only when the cache is Full: with state Full
            // and an unknown name the result is an empty list, otherwise null.
            if ((found.size() == 0) && (cacheState != CacheCompleteness.Full)) {
                return null;
            } else {
                List<Object> returnedValues = new ArrayList();

                for (Object obj : found) {
                    returnedValues.add(((MetadataCache2)obj).getConnection());
                }
                return returnedValues;
            }
        }

        // Other types also need a Full cache to answer across all schemas.
        if ((sName == null) && (cacheState != CacheCompleteness.Full)) {
            return null;
        }

        // Unlike schema lookups, an absent schema is a miss here even when the cache is Full.
        if (found.size() == 0) {
            return null;
        }

        List<Object> returnedValues = new ArrayList();


        // The answer is all-or-nothing: if any candidate schema cannot answer (getEntries returns
        // null), the whole lookup returns null instead of a partial list.
        for (Object schema : found) {
            List<Object> cacheQuery = ((MetadataCache2)schema).getEntries(type, objName, filters);
            if (cacheQuery == null) {
                return null;
            }
            returnedValues.addAll(cacheQuery);
        }

        return returnedValues;
    }

    public MetadataCache3 clone() {
        // The copy gets its own table with the same mappings, but the MetadataCache2 values are
        // shared, so adding or clearing metadata inside a schema is seen by both caches, while
        // adding, replacing or removing whole schemas is not.
        MetadataCache3 result = new MetadataCache3(owner, context);
        result.cacheState = cacheState;
        result.entries = new Hashtable(entries);
        return result;
    }

    /**
     * Passes the new state and objNames for the type to every schema when pattern is null, or to
     * the matching one; an unknown schema is ignored.
     */
    private void applyState(MetadataType type, CacheCompleteness state, String pattern, String[] objNames) {
        if (pattern == null) {
            List<MetadataCache2> caches = listEntries();
            for (MetadataCache2 c : caches) {
                c.setState(type, state, objNames);
            }
        } else {
            MetadataCache2 tCache = getEntry(pattern);
            if (tCache != null) {
                tCache.setState(type, state, objNames);
            }
        }
    }

}
