/*
 * Wraps a metadata source with a cache, so that catalog, schema, table, column, index, procedure
 * and procedure-parameter lookups are answered from the cache reader when possible and go to the
 * source only on a miss. Per-kind on/off flags are computed once, from connection properties, in
 * the constructor; a kind that is switched off goes straight to the source. initialize() must run
 * before any lookup, because it creates and connects the cache reader and reads the table-type
 * provider. Most cached lookups follow the same shape: an optional unlocked read, then a locked
 * re-read, then a source fetch that is stored under a second lock.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates a cached metadata connection
 */
public class CachedMetadataContext extends BaseMetadataContext {
  /**
   * Creates new instance of the MetadataCacheContext
   *
   * @param context parent date range context.
   * @param source  existing metadata service or provider of various metadata.
   */
  public CachedMetadataContext(DateRangeContext context, MetadataReader source) {
    // The context is cast to DbConnection for the base class, so the object passed in must
    // implement both types or construction fails with a ClassCastException. The cache flags are
    // fixed here, so later property changes are not seen.
    super((DbConnection) context, source);
    this.context = context;
    this.source = source;
    cacheFlags = createFlags(context);
  }

  //////////////////////////////////////////////////////////////////////////////
  //  Static helpers.
  //////////////////////////////////////////////////////////////////////////////

  private static boolean isCached(MetadataType kind, DateRangeContext context) {
    // Each kind has a default taken from its ConfigKey, which is true when unset. For
    // catalogs/schemas, tables and indexes, a singular property wins over the plural one. For
    // example, with cachemetadataschema empty and cachemetadataschemas set, the plural value is
    // parsed; with both empty, the default is returned. Any parse exception is swallowed and the
    // default is used. Kinds not listed in the switch return false.
    switch (kind) {
      case Catalogs:
      case Schemas:
        String schemaSetting = context.getProperty("cachemetadataschema");
        String schemasSetting = context.getProperty("cachemetadataschemas");
        boolean def = context.getBooleanProperty(ConfigKey.CacheMetadataSchemas, true);

        try {
          if (!StringUtils.isEmpty(schemaSetting))
            return StringUtils.parseFlag(schemaSetting, def);
          if (StringUtils.isEmpty(schemasSetting))
            return def;
          return StringUtils.parseFlag(schemasSetting, def);
        } catch (Exception ex) {
        }
        return def;
      case Tables:
        String tableSetting = context.getProperty("cachemetadatatable");
        String tablesSetting = context.getProperty("cachemetadatatables");
        boolean tdef = context.getBooleanProperty(ConfigKey.CacheMetadataTables, true);

        try {
          if (!StringUtils.isEmpty(tableSetting))
            return StringUtils.parseFlag(tableSetting, tdef);
          if (StringUtils.isEmpty(tablesSetting))
            return tdef;
          return StringUtils.parseFlag(tablesSetting, tdef);
        } catch (Exception ex) {
        }
        return tdef;

      // Columns, procedures and parameters read a single property, whose fallback is the ConfigKey
      // value, which itself defaults to true.
      case Columns:
        // CacheMetadataTableColumns
        return context.getBooleanProperty("cachemetadatatablecolumns", context.getBooleanProperty(
            ConfigKey.CacheMetadataTableColumns, true));

      case Procedures:
        // CacheMetadataProcedures
        return context.getBooleanProperty("cachemetadataprocedures", context.getBooleanProperty(
            ConfigKey.CacheMetadataProcedures, true));

      case SpParameters:
        //CacheMetadataProcedureParameters
        return context.getBooleanProperty("cachemetadataprocedureparameters", context.getBooleanProperty(
            ConfigKey.CacheMetadataProcedureParameters, true));

      case Indexes:
        String indexSetting = context.getProperty("cachemetadataindex");
        String indexesSetting = context.getProperty("cachemetadataindexes");
        boolean idef = context.getBooleanProperty(ConfigKey.CacheMetadataIndex, true);

        try {
          if (!StringUtils.isEmpty(indexSetting))
            return StringUtils.parseFlag(indexSetting, idef);
          if (StringUtils.isEmpty(indexesSetting))
            return idef;
          return StringUtils.parseFlag(indexesSetting, idef);

        } catch (Exception ex) {
        }
        return idef;
    }
    return false;
  }

  private static CacheFlags createFlags(DateRangeContext context) {
    CacheFlags flags = new CacheFlags();
    // Catalogs share the schema setting and views share the table setting, so one property
    // switches both.
    flags.catalogs = flags.schemas = isCached(MetadataType.Schemas, context);
    flags.views = flags.tables = isCached(MetadataType.Tables, context);
    flags.columns = isCached(MetadataType.Columns, context);
    flags.procedures = isCached(MetadataType.Procedures, context);
    flags.procedureParameters = isCached(MetadataType.SpParameters, context);
    flags.indexes = isCached(MetadataType.Indexes, context);
    return flags;
  }

  private static boolean hasCapability(AbstractMetadataReader cache, long flag) {
    // True when any bit of flag is set in the value returned by cache.getTimestamp(); that value
    // is treated as a capability bitmask.
    if ((cache.getTimestamp() & flag) != 0)
      return true;

    return false;
  }

  //////////////////////////////////////////////////////////////////////////////
  //  Methods
  //////////////////////////////////////////////////////////////////////////////


  @Override
  public CatalogMetadata[] getCatalogs() throws Exception {
    if (!cacheFlags.catalogs)
      return source.getCatalogs();

    AbstractMetadataReader cache = this.cache;
    CatalogMetadata[] infos = null;

    // A reader that declares CONCURRENT_READ is first read without locking; a null result counts
    // as a miss and falls through to the locked path.
    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        infos = cache.getCatalogs();

      } catch (ExpiredCacheException ex) {
        // An expired entry is reported to the cache through addObject, with the parent and kind
        // labels; infos stays null, so the lookup is treated as a miss.
        cache.addObject(null, null, null, "ROOT",  "CATALOG");
      }

      if (infos != null)
        return infos;
    }
    // The row lock from fetchRow makes loaders of the same entry run one at a time. The re-read
    // inside it lets a thread that waited reuse what another thread just stored, instead of
    // querying the source again.
    synchronized (cache.fetchRow("CATALOG", null, null, null)) {
      try {
        infos = cache.getCatalogs();
      } catch (ExpiredCacheException ex) {
        cache.addObject(null, null, null, "ROOT", "CATALOG");
      }

      if (infos != null)
        return infos;

      CatalogMetadata[] result = source.getCatalogs();

      // Writes go under a separate lock from fetchColumnInfo, which is held only around the store,
      // after the source call has returned.
      synchronized (cache.fetchColumnInfo("CATALOG", null, null, null)) {
        cache.setCatalogs(result);
      }
      return result;
    }
  }

  @Override
  public SchemaMetadata[] getSchemas(String schema) throws Exception {
    if (!cacheFlags.schemas)
      return source.getSchemas(schema);

    AbstractMetadataReader cache = this.cache;
    SchemaMetadata[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        // Schemas are read and stored through the cache's getTables/setTables slots, keyed by the
        // schema filter.
        infos = cache.getTables(schema);
      } catch (ExpiredCacheException ex) {
        cache.addObject(null, null, schema, "CATALOG", "SCHEMA");

      }
      if (infos != null)
        return infos;
    }
    synchronized (cache.fetchRow("SCHEMA", schema, null, null)) {
      try {
        infos = cache.getTables(schema);
      } catch (ExpiredCacheException ex) {
        cache.addObject(null, null, schema, "CATALOG", "SCHEMA");
      }
      if (infos != null)
        return infos;

      SchemaMetadata[] result = source.getSchemas(schema);

      synchronized (cache.fetchColumnInfo("SCHEMA", schema, null, null)) {
        cache.setTables(schema, result);
      }
      return result;
    }
  }


  @Override
  public TableMetadata[] getTables(String catalog, String schema, String table, String[] type) throws Exception {
    if (!cacheFlags.tables)
      return source.getTables(catalog, schema, table, type);

    // The results for each type are appended in order, all table types first and then the view
    // types, so a type listed in both arrays is fetched and added twice.
    List list = new ArrayList();
    if (type == null) {
      String[] types = null;
      String[] views = null;
      // Without a TableTypeProvider the defaults are TABLE and VIEW; for example, type == null
      // yields the TABLE rows followed by the VIEW rows.
      if (tableTypes != null) {
        types = tableTypes.getTableTypes();
        views = tableTypes.getViewTypes();
      } else {
        types = new String[]{"TABLE"};
        views = new String[]{"VIEW"};
      }

      for (int i = 0; types != null && i < types.length; i++) {
        String filter = types[i];
        TableMetadata[] infos = getTableOfType(catalog, schema, table, filter);
        for (int j = 0; j < infos.length; j++) {
          list.add(infos[j]);
        }
      }
      for (int i = 0; views != null && i < views.length; i++) {
        String filter = views[i];
        TableMetadata[] infos = getTableOfType(catalog, schema, table, filter);
        for (int j = 0; j < infos.length; j++) {
          list.add(infos[j]);
        }
      }
    } else {

      // An explicit type array is queried one type at a time; an empty array returns an empty
      // result.
      for (int i = 0; type != null && i < type.length; i++) {
        String filter = type[i];
        TableMetadata[] infos = getTableOfType(catalog, schema, table, filter);
        for (int j = 0; j < infos.length; j++) {
          list.add(infos[j]);
        }
      }
    }
    return (TableMetadata[]) list.toArray(new TableMetadata[list.size()]);
  }

  @Override
  public ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception {
    if (!cacheFlags.columns)
      return source.getColumns(catalog, schema, table);

    AbstractMetadataReader cache = this.cache;
    ColumnInfo2[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        infos = cache.getColumns(catalog, schema, table);
      } catch (ExpiredCacheException ex) {
        cache.addObject(catalog, schema, table, "TABLE", "COLUMNS");
      }
      if (infos != null)
        return infos;
    }

    Exception ex = null;
    Object lock = cache.fetchRow("COLUMNS", catalog, schema, table);
    // This is decided before locking. When Columns appears in the QueryFullMetadata list, the
    // source is asked for every column with null filters, and the cache is filled with the whole
    // set.
    boolean isFull = isFullMetadataQuery("Columns");
    synchronized (lock) {
      try {
        infos = cache.getColumns(catalog, schema, table);
      } catch (ExpiredCacheException ex2) {
        cache.addObject(catalog, schema, table, "TABLE", "COLUMNS");
      }

      if (infos == null) {
        String cat = catalog;
        String sch = schema;
        String tab = table;
        try {
          if (isFull) {
            cat = sch = tab = null;
          }
          infos = source.getColumns(cat, sch, tab);
        } catch (Exception e) {
          context.logError(WriteException.wrap(e), 1,"SQL ", "Transc");
          infos = new ColumnInfo2[0];
          ex = e;
        }
        Object lock2 = cache.fetchColumnInfo("COLUMNS", cat, sch, tab);
        synchronized (lock2) {
          if (ex == null)
            cache.setColumns(cat, sch, tab, infos);
        }
        // After a full load, infos holds the columns of all tables, so the requested table's slice
        // is read back from the cache.
        if (isFull && ex == null)
          infos = cache.getColumns(catalog, schema, table);
      }
    }
    // A null or empty column list is always reported as a missing table, even when the source
    // returned no rows without an error.
    if (infos == null || infos.length <= 0) {

      throw new Exception(ExceptionFactory.format("The table [{0}] does not exist.",
       new Object[]{table}), ex);

    }
    return infos;
  }


  @Override
  public IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception {
    if (!cacheFlags.indexes)
      return source.getIndexes(catalog, schema, table);

    AbstractMetadataReader cache = this.cache;
    IndexMetadata[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        infos = cache.getIndexes(catalog, schema, table);
      } catch (ExpiredCacheException ex) {
        this.cache.addObject(catalog, schema, table, "TABLE", "INDEXES");
      }
      if (infos != null)
        return infos;
    }

    Object lock = cache.fetchRow("INDEXES", catalog, schema, table);
    synchronized (lock) {
      try {
        infos = cache.getIndexes(catalog, schema, table);
      } catch (ExpiredCacheException ex2) {
        this.cache.addObject(catalog, schema, table, "TABLE", "INDEXES");
      }
      if (infos != null)
        return infos;

      IndexMetadata[] result = null;
      result = source.getIndexes(catalog, schema, table);
      Object lock2 = cache.fetchColumnInfo("INDEXES", catalog, schema, table);
      synchronized (lock2) {
        cache.setIndexes(catalog, schema, table, result);
      }
     return result;
    }

  }

  @Override
  public ProcedureMetadata[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    if (!cacheFlags.procedures)
      return source.getProcedures(catalog, schema, procedure);

    AbstractMetadataReader cache = this.cache;
    ProcedureMetadata[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        // Procedures are read and stored through the cache's getPrimaryKeys/setPrimaryKeys slots,
        // keyed by catalog, schema and procedure name.
        infos = cache.getPrimaryKeys(catalog, schema, procedure);

      } catch (ExpiredCacheException ex) {
        cache.addObject(catalog, schema, procedure, "SCHEMA", "PROCEDURE");

      }
      if (infos != null)
        return infos;
    }
    Object lock = cache.fetchRow("PROCEDURE", catalog, schema, procedure);
    synchronized (lock) {
      try {
        infos = cache.getPrimaryKeys(catalog, schema, procedure);
      } catch (ExpiredCacheException ex2) {
        cache.addObject(catalog, schema, procedure, "SCHEMA", "PROCEDURE");
      }
      if (infos != null)
        return infos;

      ProcedureMetadata[] result = null;
      result = source.getProcedures(catalog, schema, procedure);
      Object lock2 = cache.fetchColumnInfo("PROCEDURE", catalog, schema, procedure);
      synchronized (lock2) {
        cache.setPrimaryKeys(catalog, schema, procedure, result);
      }
      return result;
    }

  }

  @Override
  public ProcedureParameter[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    if (!cacheFlags.procedureParameters)
      return source.getProcedureParameters(catalog, schema, procedure);

    AbstractMetadataReader cache = this.cache;
    ProcedureParameter[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        // Procedure parameters are read and stored through the cache's
        // getForeignKeys/setForeignKeys slots, keyed by catalog, schema and procedure name.
        infos = cache.getForeignKeys(catalog, schema, procedure);
      } catch (ExpiredCacheException ex) {
        cache.addObject(catalog, schema, procedure, "PROCEDURE", "PARAMETERS");
      }
      if (infos != null)
        return infos;
    }
    Object lock = cache.fetchRow("PARAMETERS", catalog, schema, procedure);
    synchronized (lock) {
      try {
        infos = cache.getForeignKeys(catalog, schema, procedure);
      } catch (ExpiredCacheException ex2) {
        cache.addObject(catalog, schema, procedure, "PROCEDURE", "PARAMETERS");
      }
      if (infos != null)
        return infos;

      ProcedureParameter[] result = null;
      result = source.getProcedureParameters(catalog, schema, procedure);
      Object lock2 = cache.fetchColumnInfo("PARAMETERS", catalog, schema, procedure);
      synchronized (lock2) {
        cache.setForeignKeys(catalog, schema, procedure, result);
      }
      return result;
    }

  }

  @Override
  public void initialize() throws Exception {
    // The lookups use the cache and tableTypes fields set here, so this must run before any getter
    // is called.
    if (source == null)
      throw new SqlException("MetadataCacheContext", "There is no source DataContext!");

    try {
      tableTypes = (TableTypeProvider) context.getExtension(TableTypeProvider.class);
      MetadataFactory factory = new MetadataFactory();
      cache = factory.createMetadataReader(context);
      if (cache instanceof DbMetadataStorage)
        ((DbMetadataStorage)cache).setListener(cacheFlags);
      cache.connect();

    } catch (Exception ex) {
      // Any setup failure is logged at level 1 when a log writer exists, then rethrown wrapped,
      // with the original exception as its cause.
      LogWriter log = context.getLogWriter();
      if (log != null)
        log.log(1, "MetadataCacheContex", StringUtils.describe(ex));
      throw new Exception(StringUtils.describe(ex), ex);
    }
  }


  AbstractMetadataReader getCache() { return cache; }

  /**
   * Returns true only when key is one of the strings in the QueryFullMetadata setting; a missing
   * or empty setting means filtered queries are used.
   */
  protected boolean isFullMetadataQuery(String key) {
    String[] ar = (String[]) context.getValue(ConfigKey.QueryFullMetadata);
    if (ar != null && ar.length > 0) {
      int where = StringUtils.indexOf(ar, key);
      return (where > -1);
    }
    return false;
  }

  protected String tableTypeOf(String tableType) {
    // Returns T for table types and V for everything else. With a provider, membership in its
    // table-type list decides. Without one, only TABLE (in any case) is T, so VIEW or SYSTEM TABLE
    // map to V.
    String tableKey = "T";
    String viewKey = "V";

    if (tableTypes != null) {
      int where = StringUtils.indexOf(tableTypes.getTableTypes(), tableType);
      return (where > -1) ? tableKey : viewKey;

    } else
      return StringUtils.equalsIgnoreCase("TABLE", tableType) ? tableKey : viewKey;
  }

  //////////////////////////////////////////////////////////////////////////////
  // - Implementation - //////////////////////////////////////////////////////////
  //////////////////////////////////////////////////////////////////////////////

  // Reads the tables of a single type, filling the cache on a miss --------
  private TableMetadata[] getTableOfType(String catalog, String schema, String table, String type) throws Exception {
    assert type != null;

    AbstractMetadataReader cache = this.cache;
    TableMetadata[] infos = null;

    if (hasCapability(cache, CacheCapabilities.CONCURRENT_READ)) {
      try {
        infos = cache.getProcedures(catalog, schema, table, type);
      } catch (ExpiredCacheException ex) {
        cache.addObject(catalog, schema, table, "SCHEMA", type);
      }
      if (infos != null)
        return infos;
    }

    // The lock is keyed by TABLE plus catalog/schema/table and not by type, so loads of different
    // types for the same filter wait on each other.
    synchronized (cache.fetchRow("TABLE", catalog, schema, table)) {
      try {
        infos = cache.getProcedures(catalog, schema, table, type);
      } catch (ExpiredCacheException ex2) {
        cache.addObject(catalog, schema, table, "SCHEMA", type);
      }
      if (infos != null)
        return infos;
      // Full mode depends on whether the type maps to Tables or to Views. For example, VIEW
      // without a provider gives V, so Views is looked up in the list.
      boolean isFull = isFullMetadataQuery(tableTypeOf(type).equals("T") ? "Tables" : "Views");
      if (isFull) {
        TableMetadata[] result = null;
        // In full mode every type is fetched with a null type array and stored under a null type;
        // the requested type is then read back from the cache below.
        result = source.getTables(catalog, schema, table, null);
        synchronized (cache.fetchColumnInfo("TABLE", catalog, schema, table)) {
          cache.setProcedures(catalog, schema, table, null, result);
        }
      } else {
        String[] ar = new String[]{type};
        TableMetadata[] result = null;
        result = source.getTables(catalog, schema, table, ar);
        synchronized (cache.fetchColumnInfo("TABLE", catalog, schema, table)) {
          cache.setProcedures(catalog, schema, table, type, result);
        }
      }
      TableMetadata[] result = cache.getProcedures(catalog, schema, table, type);
      // A cache that still returns null after the store yields an empty array rather than null.
      return (result != null) ? result : new TableMetadata[0];
    }

  }


  private DateRangeContext context;
  /**
   * Created in initialize(); every cache read and write goes through it.
   */
  private AbstractMetadataReader cache;
  /**
   * Used on cache misses and for any kind whose cache flag is off.
   */
  private MetadataReader source;
  /**
   * May be null, in which case the TABLE/VIEW defaults apply.
   */
  private TableTypeProvider tableTypes;
  /**
   * Per-kind switches, fixed in the constructor.
   */
  private CacheFlags cacheFlags;
}
