/*
 * Keeps the state of one CosmosDB provider connection and answers the engine's requests for
 * settings, metadata, converters, logging and executors. Properties sit in one hashtable written
 * through putProperty; open() runs openInternal, which loads settings, locales, location, token
 * store, session, permissions, logging and executor, resolves catalog and schema and sets
 * connected last, and close() undoes this through resetConnection. Metadata calls pass through a
 * chain of readers built once over the executor, whose first stage, LoggingMetadataContext, logs
 * and renames results. SettingsCache holds derived settings until putProperty invalidates it, and
 * ConnectionStringBuilder writes the properties back out, masking or dropping keys by flag bits.
 */
package DortaVio;

import java.io.File;
import java.lang.reflect.Constructor;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One object serves as both the engine's connection and its settings source: getConnection,
 * getSettings and getConnectionSettings return this instance. Many short methods below are aliases
 * that forward to a single implementation, so a change in behavior belongs in that implementation
 * rather than in the alias.
 */
public class Connection2 implements DateRangeContext, DbConnection {
   public static final Object MARKER = new Object();
   /**
    * Shared by every instance. nextId calls incrementAndGet, so the first id handed out is "2",
    * the next "3", and no two instances in one JVM get the same id.
    */
   private static AtomicLong ID_COUNTER = new AtomicLong(1L);
   public static final String DEFAULT_CATALOG = "CData";
   public static final String CONNECTION_OBJECT_KEY = "connectionobject";
   public static final int ZERO = 0;
   public static final int ONE = 1;
   public static final int MINUS_ONE = -1;
   public static final int FLAG_16 = 16;
   public static final int FLAG_256 = 256;
   public static final int FLAG_4096 = 4096;
   public static final int FLAG_65536 = 65536;
   public static final int FLAG_1048576 = 1048576;
   public static final int FLAG_16777216 = 16777216;
   public static final String DEFAULT_TIMEOUT = "600";
   /**
    * Zero-length, so the one shared instance can be returned by getColumnDescriptors and
    * buildColumnDescriptors without one caller's result reaching another's.
    */
   public static final ColumnDescriptor[] EMPTY_COLUMNS = new ColumnDescriptor[0];
   /**
    * Filled once for the whole JVM by isSupportedFeature under LOCK. A feature counts as supported
    * when its name is present as a key; the Boolean values are not read.
    */
   private static HashMap<String, Boolean> SUPPORTED_FEATURES;
   /**
    * Filled on first use by initKnownKeys and shared by all instances; isKnownKey compares against
    * it ignoring case.
    */
   private static String[] KNOWN_PROPERTY_KEYS;
   private static final Object LOCK = new Object();
   public int currentIndex = -1;
   protected SessionManager sessionManager;
   /**
    * Ordinary properties hold Strings, but other objects may be stored too: getProperty returns
    * null for those and getRawProperty returns them. resetConnection replaces the table rather
    * than clearing it, so an object that captured the old reference, such as a
    * ConnectionStringBuilder, keeps seeing the old values.
    */
   protected Hashtable<String, Object> properties = new Hashtable<>();
   protected ConnectionOptions options = new ConnectionOptions();
   /**
    * Created once per instance. Its derived values are reloaded lazily after putProperty or
    * loadDynamicProperties invalidates it.
    */
   protected SettingsCache settingsCache;
   protected DataTypeDefaults typeDefaults;
   /**
    * The statement pipeline from createDefaultExecutor. getExecutor or ensureExecutor creates it
    * lazily, and resetConnection sets it back to null.
    */
   private MetadataReader executor;
   /**
    * The chain that getMetadataChain builds on top of executor. It is null until the first
    * metadata call and again after resetConnection, so the next use rebuilds the chain from the
    * current properties.
    */
   private MetadataReader metadataExecutor;
   private DialectSupport dialect;
   /**
    * Random per instance. initLogging uses it to name the sink-event log target when a LogListener
    * is set but no log file is given.
    */
   private String sessionId = RandomIdGenerator.randomId();
   private LogWriter logWriter;
   /**
    * Set from nextId in the constructor. It is returned for the reserved "_userconnection"
    * property and is the first value in each log template.
    */
   private String connectionId = null;
   private TableRef tableRef;
   private ProcedureRunner procedureRunner;
   private DataContextFactory dataContextFactory;
   private HookRegistry hookRegistry;
   private ExecutionContext executionContext;
   private IdentifierQuoter identifierQuoter;
   /**
    * Set to true only as the last step of openInternal, so a failure anywhere in open leaves it
    * false. While it is true, setProperty ignores every name that does not begin with '_'.
    * resetConnection sets it back to false.
    */
   private boolean connected = false;
   private LogListener logListener = null;
   private LogSink logSink = null;
   private KeyValueSource keyValueSource = null;
   private final ColumnList2 variables = new ColumnList2();
   private ProfileSource profileSource = null;
   /**
    * Bit set of granted provider permissions. It is -1 (every bit set) until initPermissions runs
    * and again after resetConnection, so before open hasFlag reports every flag as granted.
    */
   private int connectionFlags;
   /**
    * initValueModes replaces these when the emptyvaluemode or nullvaluemode property is present at
    * open; otherwise the defaults stay.
    */
   ValueMode emptyValueMode = ValueMode.DEFAULT_EMPTY_MODE;
   ValueMode nullValueMode = ValueMode.DEFAULT_NULL_MODE;
   private EvalContext evalContext;
   private FunctionRegistry functionRegistry;
   private ValueConverter outputConverter;
   private ValueConverter inputConverter;
   private boolean strict = false;
   private int fetchSize = -1;
   private StateHolder stateHolder;
   private ExtensionHolder extensions;
   private ResultColumnList pseudoColumns;
   private TableTypeProvider tableTypeProvider;
   private DateFormatSettings dateFormatSettings;
   private String cachedCatalog;
   private String cachedSchema;
   /**
    * Filled at the end of openInternal and cleared by resetConnection. While null, getCatalogName
    * and getSchemaName resolve the name again on each call.
    */
   private String catalogName;
   private String schemaName;
   /**
    * getUserDefinedViews memoizes this once a path is found; resetConnection does not clear it.
    */
   private String userDefinedViewsPath;
   /**
    * Static, so one provider serves every connection opened after setTokenStoreProvider. When it
    * is null, openInternal builds a LazyPropertyStore for each connection instead.
    */
   private static StoreAccessor tokenStoreProvider;
   private PropertyStore tokenStore;
   private ClusterManager clusterManager;

   public Connection2() {
      this(null);
   }

   /**
    * Only prepares the helper objects. No property is read from the string, and nothing is
    * validated or connected until open(). The string is stored as the options' edition, which
    * open() writes into its log messages.
    */
   public Connection2(String connectionString) {
      // Must run first. getOptionValue reads extensions.providerOptions, so the holder has to
      // exist before any option is read, including the options read while the extensions
      // themselves are being built.
      this.initExtensions();
      this.connectionId = nextId();
      this.sessionManager = new SessionManager(this);
      this.functionRegistry = new FunctionRegistry(this);
      this.evalContext = null;
      this.options.setEdition(connectionString);
      this.settingsCache = new SettingsCache();
      // -1 sets every permission bit, so hasFlag answers true for any flag until initPermissions
      // narrows the set during open.
      this.connectionFlags = -1;
   }

   /**
    * Before open (connected false), resolveCatalogName(false) falls back to the DefaultCatalog
    * option or a fixed name. Once open has cached catalogName, that value is returned without
    * resolving again.
    */
   @Override
   public String getCatalogName() {
      return this.catalogName != null ? this.catalogName : this.resolveCatalogName(this.connected);
   }

   /**
    * Same pattern as getCatalogName. Before open, resolveSchemaName(false) turns an unset schema
    * into CosmosDB; after open, the value cached by resolveCatalogAndSchema is returned.
    */
   @Override
   public String getSchemaName() {
      return this.schemaName != null ? this.schemaName : this.resolveSchemaName(this.connected);
   }

   public boolean isConnected() {
      return this.connected;
   }

   /**
    * Removes every key that starts with the prefix, comparing case-sensitively, or all keys when
    * the prefix is null or empty. Removing entries during the walk works because a Hashtable key
    * Enumeration does not throw on concurrent changes, unlike the table's iterators.
    */
   protected void clearProperties(String prefix) {
      Enumeration<String> e = this.properties.keys();

      while(e.hasMoreElements()) {
         String key = e.nextElement();
         if (StringUtils.isNullOrEmpty(prefix) || key.startsWith(prefix)) {
            this.properties.remove(key);
         }
      }

   }

   /**
    * Only records the value. setFetchSizeValue is the method that passes a fetch size on to the
    * executor.
    */
   public void setFetchSize(int fetchSize) {
      this.fetchSize = fetchSize;
   }

   /**
    * Logs the outcome of opening. On failure, the message and the connection string (masked as
    * getLoggableConnectionString decides) are logged at verbosity 0, and the error is rethrown,
    * with any non-SqlException wrapped as a ConnectionException. On success, an opened message and
    * the connection string are logged, and when ConnectOnOpen is true, connect() tests the
    * connection.
    */
   public void open() throws SqlException {
      StringBuilder message = new StringBuilder();
      String edition = this.options.getEdition();

      try {
         this.openInternal();
      } catch (Exception e) {
         message.append("Failed to open CosmosDB connection. Version: [20.0.7662.0].");
         if (!StringUtils.isNullOrEmpty(edition)) {
            message.append(" Edition: [" + edition + "].");
         }

         this.log(message.toString(), 0, "INFO", "Connec");
         this.log("Connection String: " + this.getLoggableConnectionString(), 0, "INFO", "Connec");
         if (e instanceof SqlException) {
            throw (SqlException)e;
         } else {
            throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
         }
      }

      message.append(Messages.format("Opened {0} connection. Version: {1}.", "CosmosDB", "20.0.7662.0"));
      if (!StringUtils.isNullOrEmpty(edition)) {
         message.append(" ").append(Messages.format("Edition: [{0}].", new Object[]{edition}));
      }

      this.log(message.toString(), 1, "INFO", "Connec");
      this.log(Messages.format("Connection String: {0}", new Object[]{this.getLoggableConnectionString()}), 1, "INFO", "Connec");
      // This test runs after the success has been logged and after openInternal has marked the
      // connection connected. A failure here is thrown from open while the connection stays open.
      if (this.getBooleanProperty("ConnectOnOpen", false)) {
         this.connect();
      }

   }

   /**
    * Only a connected instance disconnects and resets. disconnectTransport logs and swallows its
    * own failure, so an exception caught here comes from resetConnection; it is rethrown as a
    * ConnectionException before the log writer is released.
    */
   public void close() throws SqlException {
      try {
         if (this.connected) {
            this.disconnectTransport();
            this.resetConnection();
         }
      } catch (Exception e) {
         this.log("Failed to close CosmosDB connection. " + StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }

      this.log(Messages.format("Closed {0} connection", new Object[]{"CosmosDB"}), 1, "INFO", "Connec");
      // Runs after the closed message, so that message still reaches the file. The writer is then
      // dropped, and a later log call makes a new one only when a LogSink is set.
      if (this.logWriter != null) {
         if (this.logWriter instanceof FileLogSink) {
            ((FileLogSink)this.logWriter).close();
         }

         this.logWriter = null;
      }

   }

   /**
    * Goes through getMetadataReader, so the test call passes through the user defined views
    * wrapper just as queries do. Failures are logged at verbosity 1 and rethrown, wrapped as a
    * ConnectionException unless already a SqlException.
    */
   public void connect() throws SqlException {
      MetadataReader source = this.getMetadataReader();

      try {
         source.testConnection();
      } catch (Exception e) {
         this.logException(e, 1);
         if (e instanceof SqlException) {
            throw (SqlException)e;
         } else {
            throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
         }
      }
   }

   /**
    * Walks the executor pipeline from its outermost stage through getNext. It stops after shutting
    * down the first ShutdownAware stage, so at most one stage is shut down; a failure is rethrown
    * as a ConnectionException.
    */
   @Override
   public void shutdown() throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         // only readers that have a successor in the chain are inspected
         for(; source.getNext() != null; source = source.getNext()) {
            if (source instanceof ShutdownAware) {
               ((ShutdownAware)source).shutdown();
               return;
            }
         }
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   private boolean isExternalToken(String value) {
      return !StringUtils.isNullOrEmpty(value) && value.startsWith("externalToken://");
   }

   private String resolveTokenStoreSettings() throws Exception {
      String source = null;
      String caseProperty = null;
      String[] tokenStores = this.getOptionArray(ConnectionProperty.CustomTokenStores);
      if (tokenStores != null) {
         // CustomTokenStores is read as pairs, hence the step of 2: the even entry names the
         // store, and the odd entry names the connection property that holds its value.
         for(int i = 0; i < tokenStores.length; i += 2) {
            String property = tokenStores[i + 1];
            String value = this.getProperty(property);
            if (this.isExternalToken(value)) {
               if (StringUtils.isNullOrEmpty(caseProperty)) {
                  source = property;
                  caseProperty = value;
               } else if (!caseProperty.equals(value)) {
                  throw ExceptionFactory.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[]{source, property});
               }
            }
         }
      }

      String credentialsLocation = this.getProperty("credentialslocation");
      if (this.isExternalToken(credentialsLocation)) {
         if (StringUtils.isNullOrEmpty(caseProperty)) {
            source = "credentialslocation";
            caseProperty = credentialsLocation;
         } else if (!caseProperty.equals(credentialsLocation)) {
            throw ExceptionFactory.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[]{source, "credentialslocation"});
         }
      }

      String oauthSettingsLocation = this.getProperty("OAuthSettingsLocation");
      if (this.isExternalToken(oauthSettingsLocation)) {
         if (StringUtils.isNullOrEmpty(caseProperty)) {
            String oauthSource = "OAuthSettingsLocation";
            caseProperty = oauthSettingsLocation;
         } else if (!caseProperty.equals(oauthSettingsLocation)) {
            throw ExceptionFactory.create("ConnectionException", "externalToken:// properties '{0}' and '{1}' have different values", new Object[]{source, "OAuthSettingsLocation"});
         }
      }

      return StringUtils.defaultString(caseProperty, "");
   }

   /**
    * Used when no static StoreAccessor is set. Maps each custom store name to its property's
    * value, plus "credentials" and "oauth" for the two location properties, and leaves out empty
    * values. A later put under the same store name replaces the earlier one.
    */
   private PropertyStore buildTokenStore() {
      HashMap tokenProps = new HashMap<>();
      String[] tokenStores = this.getOptionArray(ConnectionProperty.CustomTokenStores);
      if (tokenStores != null) {
         for(int i = 0; i < tokenStores.length; i += 2) {
            String value = this.getProperty(tokenStores[i + 1]);
            if (!StringUtils.isNullOrEmpty(value)) {
               tokenProps.put(tokenStores[i], value);
            }
         }
      }

      String credentialsLocation = this.getProperty("credentialslocation");
      if (!StringUtils.isNullOrEmpty(credentialsLocation)) {
         tokenProps.put("credentials", credentialsLocation);
      }

      String oauthSettingsLocation = this.getProperty("OAuthSettingsLocation");
      if (!StringUtils.isNullOrEmpty(oauthSettingsLocation)) {
         tokenProps.put("oauth", oauthSettingsLocation);
      }

      return new LazyPropertyStore(this, tokenProps);
   }

   public PropertyStore getTokenStore() {
      return this.tokenStore;
   }

   public static void setTokenStoreProvider(StoreAccessor provider) {
      tokenStoreProvider = provider;
   }

   /**
    * Reads the driver's property descriptor table (jdbc when no table is named) into
    * PropertyDefinitions sorted by their natural order; an unknown table gives an empty array. A
    * missing value, or one whose parse throws, keeps its starting value: false for the flag, 255
    * for the length and 65535 for the maximum length.
    */
   public static PropertyDefinition[] getPropertyDefinitions(String metadataTable) {
      if (StringUtils.isNullOrEmpty(metadataTable)) {
         metadataTable = "jdbc";
      }

      PropertyDescriptor metadata = CosmosDbDriverInfo.getPropertyDescriptor(metadataTable);
      if (metadata == null) {
         return new PropertyDefinition[0];
      } else {
         ArrayList definitions = new ArrayList<>();

         while(metadata.next()) {
            String sortOrderValue = metadata.getString(6);
            String lengthValue = metadata.getString(11);
            String maxLengthValue = metadata.getString(10);
            boolean sortOrder = false;
            if (!StringUtils.isNullOrEmpty(sortOrderValue)) {
               try {
                  sortOrder = StringUtils.parseBoolean(sortOrderValue, false);
               } catch (Exception e) {
               }
            }

            int length = 255;
            if (!StringUtils.isNullOrEmpty(lengthValue)) {
               try {
                  length = StringUtils.parseInt(lengthValue, 255);
               } catch (Exception e) {
               }
            }

            int maxLength = 65535;
            if (!StringUtils.isNullOrEmpty(maxLengthValue)) {
               try {
                  maxLength = StringUtils.parseInt(maxLengthValue, 255);
               } catch (Exception e) {
               }
            }

            definitions.add(new PropertyDefinition(metadata.getString(0), metadata.getString(7), metadata.getString(1), metadata.getString(2), metadata.getString(3), metadata.getString(5), metadata.getString(4), sortOrder, Integer.valueOf(length), Integer.valueOf(maxLength)));
         }

         Collections.sort(definitions);
         return (PropertyDefinition[])definitions.toArray(new PropertyDefinition[0]);
      }
   }

   /**
    * Unless the provider has several catalogs or direct metadata is on, the answer is made locally
    * without asking the source. The result is one catalog named by getCatalogName, or none when
    * ReturnCatalog is false.
    */
   @Override
   public CatalogMetadata[] listCatalogs() throws Exception {
      if (!this.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false) && !this.options.isDirectMetadata()) {
         this.settingsCache.load(this);
         return this.settingsCache.returnCatalog ? new CatalogMetadata[]{new CatalogMetadata(this.getCatalogName(), null)} : new CatalogMetadata[0];
      } else {
         return this.getMetadataChain().listCatalogs();
      }
   }

   /**
    * A single-schema provider gets one synthetic schema. It is named CosmosDB unless
    * AllowMultipleSchemas makes it the connection's schema, and its catalog and schema parts are
    * nulled when ReturnCatalog or ReturnSchema is false. Schemas declared by the user defined
    * views are added after it, skipping any catalog and schema pair already listed.
    */
   @Override
   public SchemaMetadata[] listSchemas(String catalogName) throws Exception {
      String catalog = catalogName;
      // A null or empty catalog argument falls back to the connection's catalog, so both the
      // synthetic schema and the source query carry it.
      if (StringUtils.isNullOrEmpty(catalog) && !StringUtils.isNullOrEmpty(this.getCatalogName())) {
         catalog = this.getCatalogName();
      }

      if (!this.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false) && !this.options.isDirectMetadata()) {
         this.settingsCache.load(this);
         String schemaName = this.getOptionBoolean(ConnectionProperty.AllowMultipleSchemas, false) ? this.getSchemaName() : "CosmosDB";
         SchemaMetadata[] schemas = new SchemaMetadata[]{new SchemaMetadata(this.settingsCache.returnCatalog ? catalog : null, this.settingsCache.returnSchema ? schemaName : null, null)};
         SchemaMetadata[] userSchemas = null;
         if (!this.options.isDirectMetadata() && !StringUtils.isNullOrEmpty(this.getUserDefinedViews())) {
            ViewFilterExecutor viewFilter = new ViewFilterExecutor(this, null);
            viewFilter.setViewSchema(ViewSchemaProvider.getInstance(this, this.getUserDefinedViews()));
            if (viewFilter.hasSchemas()) {
               userSchemas = viewFilter.getSchemas();
            }
         }

         if (userSchemas != null) {
            SchemaList list = new SchemaList(schemas);

            for(SchemaMetadata schema : userSchemas) {
               if (list.indexOf(schema.getCatalog(), schema.getSchema()) == -1) {
                  list.add(schema);
               }
            }

            return list.toArray();
         } else {
            return schemas;
         }
      } else {
         return this.getMetadataChain().listSchemas(catalog);
      }
   }

   /**
    * listTableMetadataFiltered reads these fields as follows. canRead expands the query per
    * schema; canWrite keeps hidden tables, since the hidden filter is added only when it is false;
    * canSelect sorts; and canUpdate is the exact-match flag passed to
    * QualifiedName2.parseTokenized. This call lists one scope, keeps hidden tables, does not sort
    * and treats names as patterns.
    */
   @Override
   public TableMetadata[] listTables(String catalogName, String schemaName, String tableName) throws Exception {
      TableOptions options = new TableOptions();
      options.canRead = false;
      options.canWrite = true;
      options.canSelect = false;
      options.canUpdate = false;
      return this.listTableMetadataFiltered(catalogName, schemaName, tableName, this.getTableTypeProvider().getTableTypes(), options);
   }

   /**
    * Same options as listTables, but the filter is the provider's view types.
    */
   @Override
   public TableMetadata[] listViews(String catalogName, String schemaName, String tableName) throws Exception {
      TableOptions options = new TableOptions();
      options.canRead = false;
      options.canWrite = true;
      options.canSelect = false;
      options.canUpdate = false;
      return this.listTableMetadataFiltered(catalogName, schemaName, tableName, this.getTableTypeProvider().getViewTypes(), options);
   }

   /**
    * Lists columns of the given scope only, without expanding to every table when the name is
    * null. Hidden and secondary columns are kept, and names are treated as patterns.
    */
   @Override
   public ColumnInfo2[] listColumns(String catalogName, String schemaName, String tableName) throws Exception {
      ColumnLookupOptions columnOptions = new ColumnLookupOptions();
      columnOptions.expandSchemas = false;
      columnOptions.includeHidden = true;
      columnOptions.includeSecondary = true;
      columnOptions.exactMatch = false;
      return this.listColumnInfo(catalogName, schemaName, tableName, columnOptions);
   }

   /**
    * Does nothing when column metadata caching is off. The cachemetadatatablecolumns property
    * decides, defaulting to the CacheMetadataTableColumns option. Only the outermost stage of the
    * chain is checked, so when a view filter wraps the cache, or the chain has not been built yet,
    * no entry is invalidated.
    */
   public void invalidateColumnCache(String catalogName, String schemaName, String tableName) throws Exception {
      StringBuilder stmt = new StringBuilder();
      if (!this.getBooleanProperty("cachemetadatatablecolumns", this.getOptionBoolean(ConnectionProperty.CacheMetadataTableColumns, true))) {
         return;
      }

      try {
         if (this.metadataExecutor != null && this.metadataExecutor instanceof MetadataCache) {
            ((MetadataCache)this.metadataExecutor).invalidate(MetadataType.Columns, catalogName, schemaName, tableName);
         }
      } catch (Exception e) {
         stmt.append(" ").append(Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)}));
         this.log(stmt.toString(), 1, "INFO", "Connec");
         throw e;
      }
   }

   /**
    * Lists every index row of the matching tables; expandTables makes a null table name cover all
    * tables and views. A row is kept only if it passes all three options: unique when uniqueOnly
    * is set, not a primary key unless includePrimaryKeys is set, and ordinal at most 1 unless
    * includeColumns is set.
    */
   public IndexMetadata[] getIndexes(String catalogName, String schemaName, String tableName, IndexQueryOptions options) throws Exception {
      TableLookupOptions lookup = new TableLookupOptions();
      lookup.expandTables = true;
      List<IndexMetadata> found = new ArrayList<>();
      for(IndexMetadata index : this.listIndexInfo(catalogName, schemaName, tableName, lookup)) {
         if ((!options.uniqueOnly || index.isUnique()) && (options.includePrimaryKeys || !index.isPrimaryKey()) && (options.includeColumns || index.getOrdinal() <= 1)) {
            found.add(index);
         }
      }
      return found.toArray(new IndexMetadata[0]);
   }

   /**
    * Lists indexes of the given scope without expanding to all tables. Hidden indexes are dropped,
    * the result is left unsorted, and names are treated as patterns.
    */
   public IndexMetadata[] listIndexes(String catalogName, String schemaName, String tableName) throws Exception {
      TableLookupOptions indexOptions = new TableLookupOptions();
      indexOptions.expandTables = false;
      indexOptions.includeHidden = false;
      indexOptions.sort = false;
      indexOptions.exactMatch = false;
      return this.listIndexInfo(catalogName, schemaName, tableName, indexOptions);
   }

   /**
    * Keeps hidden procedures, does not expand to every schema, does not sort, and treats names as
    * patterns.
    */
   @Override
   public ProcedureMetadata[] listProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
      ProcedureLookupOptions options = new ProcedureLookupOptions();
      options.expandSchemas = false;
      options.includeHidden = true;
      options.sort = false;
      options.exactMatch = false;
      return this.listProcedureMetadataInternal(catalogName, schemaName, procedureName, options);
   }

   /**
    * Keeps parameters of every direction. getProcedureColumns below differs only in leaving
    * includeAllDirections false, which adds listProcedureParameterInfo's Direction filter.
    */
   public ProcedureParameter[] listProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception {
      ProcedureParamOptions options = new ProcedureParamOptions();
      options.expandProcedures = false;
      options.includeHidden = true;
      options.includeAllDirections = true;
      options.exactMatch = false;
      return this.listProcedureParameterInfo(catalogName, schemaName, procedureName, options);
   }

   @Override
   public ProcedureParameter[] getProcedureColumns(String catalogName, String schemaName, String procedureName) throws Exception {
      ProcedureParamOptions options = new ProcedureParamOptions();
      options.expandProcedures = false;
      options.includeHidden = true;
      options.includeAllDirections = false;
      options.exactMatch = false;
      return this.listProcedureParameterInfo(catalogName, schemaName, procedureName, options);
   }

   public TableCollector listAllTables(String catalogName, String schemaName, String tableName) throws SqlException {
      return this.listTablesInternal(catalogName, schemaName, tableName, false);
   }

   /**
    * The supportSort argument is stored in canWrite, which listTableMetadataFiltered uses to keep
    * hidden tables. Schema expansion follows ExpandCatalogSchemas.
    */
   public TableCollector listTablesInternal(String catalogName, String schemaName, String tableName, boolean supportSort) throws SqlException {
      TableOptions options = new TableOptions();
      options.canRead = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
      options.canWrite = supportSort;
      // Read from the registry settings directly, not through getOptionValue, so a provider
      // options handler does not change it; the default is true.
      options.canSelect = CosmosDbRegistry.settings.getBoolean(ConnectionProperty.SortTables, true);

      try {
         TableTypeProvider typeProvider = this.getTableTypeProvider();
         return new TableCollector(this.listTableMetadataFiltered(catalogName, schemaName, tableName, typeProvider.getTableTypes(), options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public TableCollector listAllViews(String catalogName, String schemaName, String viewName) throws SqlException {
      return this.listViewsInternal(catalogName, schemaName, viewName, false);
   }

   /**
    * Same as listTablesInternal, with the provider's view types in place of its table types.
    */
   public TableCollector listViewsInternal(String catalogName, String schemaName, String viewName, boolean supportSort) throws SqlException {
      TableOptions options = new TableOptions();
      options.canRead = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
      options.canWrite = supportSort;
      options.canSelect = CosmosDbRegistry.settings.getBoolean(ConnectionProperty.SortTables, true);

      try {
         TableTypeProvider typeProvider = this.getTableTypeProvider();
         return new TableCollector(this.listTableMetadataFiltered(catalogName, schemaName, viewName, typeProvider.getViewTypes(), options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public ProcedureCollector listProcedureList(String catalogName, String schemaName, String procedureName) throws SqlException {
      return this.listProceduresInternal(catalogName, schemaName, procedureName, false);
   }

   /**
    * With expandProcedures, a null procedure name lists the parameters of every procedure found.
    * Hidden procedures are left out, and parameters of every direction are kept.
    */
   public ColumnSet listProcedureParamSet(String catalogName, String schemaName, String procedureName) throws SqlException {
      ProcedureParamOptions options = new ProcedureParamOptions();
      options.expandProcedures = true;
      options.includeHidden = false;
      options.includeAllDirections = true;

      try {
         return new ColumnSet(this.listProcedureParameterInfo(catalogName, schemaName, procedureName, options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Same as listProcedureParamSet except that includeAllDirections is false, so
    * listProcedureParameterInfo applies its Direction filter.
    */
   public ColumnSet listProcedureParamSetUnsorted(String catalogName, String schemaName, String procedureName) throws SqlException {
      ProcedureParamOptions options = new ProcedureParamOptions();
      options.expandProcedures = true;
      options.includeHidden = false;
      options.includeAllDirections = false;

      try {
         return new ColumnSet(this.listProcedureParameterInfo(catalogName, schemaName, procedureName, options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public ResultColumnList listResultColumns(String catalogName, String schemaName, String tableName) throws SqlException {
      return this.listResultColumnsInternal(catalogName, schemaName, tableName, true);
   }

   /**
    * Columns come back with expandSchemas on, so a null table name reads the columns of every
    * table and view. Hidden columns are dropped, and secondary columns are kept only when asked
    * for.
    */
   public ResultColumnList listResultColumnsInternal(String catalogName, String schemaName, String tableName, boolean includeSecondary) throws SqlException {
      // SqlTypes normalizes the table name before the lookup; null stays null and means all
      // tables.
      String lookupTableName = tableName != null ? SqlTypes.normalizeTableName(tableName) : tableName;
      ColumnLookupOptions options = new ColumnLookupOptions();
      options.expandSchemas = true;
      options.includeHidden = false;
      options.includeSecondary = includeSecondary;

      try {
         return new ResultColumnList(this.listColumnInfo(catalogName, schemaName, lookupTableName, options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Sorted, not expanded to every table, with hidden indexes dropped.
    */
   public IndexCollector listTableIndexes(String catalogName, String schemaName, String tableName) throws SqlException {
      String lookupTableName = tableName == null ? null : SqlTypes.normalizeTableName(tableName);
      TableLookupOptions lookupOptions = new TableLookupOptions();
      lookupOptions.expandTables = false;
      lookupOptions.includeHidden = false;
      lookupOptions.sort = true;

      try {
         return new IndexCollector(this.listIndexInfo(catalogName, schemaName, lookupTableName, lookupOptions));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Keeps the primary-key columns and the columns that reference another table. A reference must
    * contain a '.' (char 46) between table and column: "Orders.Id" passes, while "Id" alone throws
    * a ConnectionException, even for a column that is also a primary key.
    */
   public ColumnBundle listReferenceColumns(String catalogName, String schemaName, String tableName) throws SqlException {
      ResultColumnList columns = this.listResultColumns(catalogName, schemaName, tableName);
      List<ColumnInfo2> filtered = new ArrayList<>();

      for(int i = 0; i < columns.size(); ++i) {
         ColumnInfo2 col = columns.get(i);
         boolean primaryKey = col.isPrimaryKey();
         String references = col.getReferences();
         boolean hasReference = !StringUtils.isNullOrEmpty(references);
         if (hasReference && references.indexOf(46) == -1) {
            throw ExceptionFactory.create("ConnectionException", "Reference [{0}] does not contain table name and column name.", new Object[]{references});
         }

         if (primaryKey || hasReference) {
            filtered.add(col);
         }
      }

      return new ColumnBundle(filtered.toArray(new ColumnInfo2[filtered.size()]));
   }

   /**
    * The field is private and this class never assigns it, so each call returns a new
    * ProcedureRunner. Nothing kept on one runner is seen by the next call.
    */
   @Override
   public ProcedureRunner getProcedureRunner() {
      return this.procedureRunner == null ? new ProcedureRunner(this) : this.procedureRunner;
   }

   /** The hooks told of the changes replications write to the cache tables of this connection. */
   public synchronized HookRegistry getHookRegistry() {
      if (this.hookRegistry == null) {
         this.hookRegistry = new HookRegistry();
      }
      return this.hookRegistry;
   }

   /**
    * Needs both CacheDriver and CacheConnection from the session manager; either missing gives a
    * CacheException. The cache provider's properties are copied from this connection's settings
    * under lowercase keys, with null values left out (putCacheEntry). A dedicated request creates
    * a new connection marked dedicated; otherwise the factory's acquire supplies one. The factory
    * is created on first use and dropped by resetConnection.
    */
   @Override
   public ProviderContext2 getCacheContext(boolean dedicated) throws Exception {
      if (this.dataContextFactory == null) {
         this.dataContextFactory = new DataContextFactory(this);
      }

      String providerName = this.getSessionManager().getCacheDriver();
      if (StringUtils.isNullOrEmpty(providerName)) {
         throw ExceptionFactory.create("CacheException", "No driver for the cache database was configured. Set this with the CacheDriver property.", new Object[0]);
      } else {
         String connectionString = this.getSessionManager().getCacheConnection();
         if (StringUtils.isNullOrEmpty(connectionString)) {
            throw ExceptionFactory.create("CacheException", "The connection string to the cache was not configured. Set this with the CacheConnection property.", new Object[0]);
         } else {
            Hashtable properties = new Hashtable<>();
            ProviderSettings settings = this.getProviderSettings();
            putCacheEntry(properties, "storegmtdatetime", settings.storeGmtDateTime + "");
            putCacheEntry(properties, "datetimestringformat", this.getProperty("DateTimeStringFormat"));
            putCacheEntry(properties, "booleanasbit", this.getProperty("BooleanAsBit"));
            putCacheEntry(properties, "ignoretypeerrors", this.getProperty("ignoretypeerrors"));
            putCacheEntry(properties, "verbosity", this.getProperty("Verbosity"));
            putCacheEntry(properties, "providername", providerName);
            putCacheEntry(properties, "providerpath", this.getProperty("providerpath"));
            putCacheEntry(properties, "connectionstring", connectionString);
            putCacheEntry(properties, "commandtimeout", settings.commandTimeout + "");
            putCacheEntry(properties, "tablenamemaxsize", settings.tableNameMaxSize + "");
            putCacheEntry(properties, "replaceinvaliddateswithnull", settings.replaceInvalidDatesWithNull + "");
            putCacheEntry(properties, "bytespercharacter", settings.bytesPerCharacter + "");
            // The identifier case flags are passed only when the provider settings mark them as
            // set, so an unset flag is not sent at all.
            if (settings.lowercaseIdentifiersSet) {
               putCacheEntry(properties, "storeslowercaseidentifiers", settings.storesLowercaseIdentifiers + "");
            }

            if (settings.uppercaseIdentifiersSet) {
               putCacheEntry(properties, "storesuppercaseidentifiers", settings.storesUppercaseIdentifiers + "");
            }

            putCacheEntry(properties, "schema", this.getCacheSchema());
            ProviderContext2 connection;
            if (dedicated) {
               connection = this.dataContextFactory.createConnection(providerName, properties);
               connection.getState().dedicated = true;
            } else {
               connection = this.dataContextFactory.acquire(providerName, properties);
            }

            return connection;
         }
      }
   }

   /**
    * Maps each table alias of the statement, in lower case, to its column list. Derived tables and
    * both sides of composed queries are included. A null statement gives an empty map.
    */
   @Override
   public Hashtable<String, ResultColumnList> getColumnMap(JoinVisitable relation) throws Exception {
      if (relation != null) {
         Hashtable<String, ResultColumnList> map = new Hashtable<>();
         this.collectColumns(relation, map);
         return map;
      } else {
         return new Hashtable<>();
      }
   }

   @Override
   public TableRef getTableRef() {
      if (this.tableRef == null) {
         this.tableRef = new TableRef(this);
      }

      return this.tableRef;
   }

   /**
    * Drops the cached TableRef so the next getTableRef builds a new one. resetConnection clears
    * the old object instead of dropping it.
    */
   public void resetTableRef() {
      this.tableRef = null;
   }

   @Override
   public List<String> getAllPropertyNames() {
      return this.getPropertyNames((String)null);
   }

   /**
    * A null prefix keeps every key. Keys come out in the hashtable's order, not sorted.
    */
   @Override
   public List<String> getPropertyNames(String prefix) {
      List<String> names = new ArrayList<>();
      Enumeration<String> e = this.properties.keys();

      while(e.hasMoreElements()) {
         String key = e.nextElement();
         if (prefix != null && key != null && !StringUtils.startsWith(key, prefix, true)) {
            continue;
         }

         names.add(key);
      }

      return names;
   }

   /**
    * Once connected, only names beginning with '_' can still change; any other name is ignored
    * without an error. Before open, every name is stored through putProperty.
    */
   @Override
   public void setProperty(String name, String value) {
      if (this.isConnected() && name != null && !name.startsWith("_")) {
         return;
      }

      this.putProperty(name, (Object)value);
   }

   /**
    * Returns only String values. A property holding another object, such as the connection object,
    * reads as null here and must be read with getRawProperty.
    */
   @Override
   public String getProperty(String name) {
      Object value = this.getRawProperty(name);
      return value instanceof String ? (String)value : null;
   }

   /** Whether the property was given (connection string, settings), not left to its default. */
   public boolean isExplicitlySet(String name) {
      return this.properties.containsKey(StringUtils.normalizeKey(name));
   }

   /** Whether a property holds no value of its own: not given, or given empty. */
   public boolean isDefaultValue(String name) {
      Object value = this.properties.get(StringUtils.normalizeKey(name));
      return value == null || "".equals(value);
   }

   public Object getRawProperty(String name) {
      String key = StringUtils.normalizeKey(name);
      if (this.properties.containsKey(key)) {
         return this.properties.get(key);
      } else if (StringUtils.keyEquals("_userconnection", name)) {
         return this.connectionId;
      } else if (StringUtils.keyEquals("_defaultlocation", name)) {
         String dataPath = this.getProperty("Location");
         if (dataPath != null && dataPath.length() > 0) {
            if (dataPath.startsWith("file://")) {
               dataPath = StringUtils.fileUrlToPath(dataPath);
            }
         } else {
            try {
               dataPath = new File(this.getDataPath()).getParent();
            } catch (Exception e) {
            }
         }

         return dataPath;
      } else {
         return null;
      }
   }

   /** Whether a field with several values is read as one column (its first value) rather than one per value. */
   public boolean isSingleValueMode() {
      return this.getBooleanProperty("SingleValueMode", false);
   }

   /**
    * A RuntimeException while parsing gives the default instead of failing the caller.
    */
   @Override
   public boolean getBooleanProperty(String name, boolean defaultValue) {
      try {
         return StringUtils.parseBoolean(this.getProperty(name), defaultValue);
      } catch (RuntimeException e) {
         return defaultValue;
      }
   }

   public boolean getBoolean(String name, boolean defaultValue) {
      return this.getBooleanProperty(name, defaultValue);
   }

   /**
    * Whether the data source allows an operation, given as its flag: 1 SELECT, 2 INSERT, 4 UPDATE,
    * 8 DELETE, 16 UPSERT, 32 EXECUTE (see the supported features of the driver).
    */
   public boolean supportsOperation(int operation) {
      switch (operation) {
         case 1:
            return this.isSupportedFeature("select");
         case 2:
            return this.isSupportedFeature("insert");
         case 4:
            return this.isSupportedFeature("update");
         case 8:
            return this.isSupportedFeature("delete");
         case 16:
            return this.isSupportedFeature("upsert");
         case 32:
            return this.isSupportedFeature("execute");
         // Only the six single flags are matched, so a combination such as 3 (SELECT and INSERT)
         // is reported as unsupported.
         default:
            return false;
      }
   }

   /**
    * The rows of the result of the last statement (the LastResultInfo table of the procedure runner),
    * each as an item of its column values; empty when the last statement left none.
    */
   public RowCollector getLastResult() throws SqlException {
      RowCollector rows = new RowCollector();
      ProcedureRunner runner = this.getProcedureRunner();
      if (runner.exists(ProcedureRunner.DEFAULT_TABLE)) {
         TableDefinition table = runner.describeTable(ProcedureRunner.DEFAULT_TABLE);
         ColumnInfo2[] columns = table.getColumns();
         for (Vector values : table.getRows()) {
            PropertyBag row = new PropertyBag();
            // Stops at the shorter of the column list and the value row. A short row leaves later
            // columns unset, and surplus values are dropped; non-null values are kept as strings.
            for (int i = 0; i < columns.length && i < values.size(); i++) {
               Object value = values.get(i);
               row.set(columns[i].getName(), value == null ? null : String.valueOf(value));
            }
            rows.add(row);
         }
      }
      return rows;
   }

   /**
    * True when statements go to the data source as they are written (QueryPassthrough): the engine
    * does not rewrite them and leaves the checks (such as read-only access) to the source.
    */
   public boolean isDirectMode() {
      return this.getBooleanProperty("querypassthrough", false);
   }

   /** True when queries are passed through to the data source, so no criteria are added to them. */
   public boolean isCriteriaDisabled() {
      return this.getBooleanProperty("querypassthrough", false);
   }

   /** True when SELECT statements must be sent as written, without rewriting. */
   public boolean isRewriteDisabled() {
      return this.getBooleanProperty("querypassthrough", false);
   }

   public boolean getBoolean(ConnectionProperty option, boolean defaultValue) {
      return this.getOptionBoolean(option, defaultValue);
   }

   public String getCatalog() {
      return this.getCatalogName();
   }

   public String getSchema() {
      return this.getSchemaName();
   }

   /** The foreign keys of a table (imported or exported, by direction), from the metadata chain. */
   public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
      return this.getMetadataChain().getForeignKeys(catalog, schema, table, direction);
   }

   /**
    * Like getBooleanProperty, a RuntimeException while parsing gives the default.
    */
   @Override
   public int getIntProperty(String name, int defaultValue) {
      try {
         return StringUtils.parseInt(this.getProperty(name), defaultValue);
      } catch (RuntimeException e) {
         return defaultValue;
      }
   }

   public void setStrict(boolean strict) {
      this.strict = strict;
   }

   public boolean isStrict() {
      return this.strict;
   }

   public void setLogSink(LogSink sink) {
      this.logSink = sink;
   }

   /**
    * An existing file writer gets the listener directly. Otherwise logging is set up again, which
    * for a listener without a log file creates a sink-event target named after the session id.
    */
   public void setLogListener(LogListener listener) {
      this.logListener = listener;
      if (this.logWriter instanceof FileLogSink) {
         ((FileLogSink)this.logWriter).setListener(listener);
      } else {
         this.initLogging();
      }

   }

   /**
    * Writes through getLogWriter using a template whose slots {0} to {3} are the connection id,
    * the message, the module and the method. Any exception from logging is swallowed so it does
    * not reach the caller, and with no writer the message is dropped.
    */
   @Override
   public void log(String message, int verbosity, String module, String method) {
      try {
         LogWriter writer = this.getLogWriter();
         if (writer != null) {
            writer.log(verbosity, "", "[{0}|Q-Id]\t[{2}|{3}] {1}", new String[]{this.connectionId, message, module, method}, module, method);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Like log, but the module tag is fixed in the template and no module or method arguments are
    * passed.
    */
   @Override
   public void logWarning(String message, int verbosity) {
      try {
         LogWriter writer = this.getLogWriter();
         if (writer != null) {
            writer.log(verbosity, "", "[{0}|Q-Id]\t[MDUL|SbMDUL] {1}", new String[]{this.connectionId, message});
         }
      } catch (Exception e) {
      }

   }

   @Override
   public void logException(Exception ex, int verbosity) {
      try {
         LogWriter writer = this.getLogWriter();
         if (writer != null) {
            writer.log(verbosity, "", ex);
         }
      } catch (Exception e) {
      }

   }

   /**
    * The executor wrappers from here on share one pattern: they call getExecutor, which builds the
    * pipeline on first use, and rethrow any failure as a ConnectionException SqlException.
    */
   public boolean isReady() throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         return source.isReady();
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public void setAutoCommit(boolean autoCommit) throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         source.setAutoCommit(autoCommit);
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public void commit() throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         source.commit();
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public void rollback() throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         source.rollback();
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public void closeExecutor() throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         source.close();
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Passes the value straight to the executor, whereas setFetchSize only records it in this
    * object.
    */
   public void setFetchSizeValue(int fetchSize) throws SqlException {
      MetadataReader source = this.getExecutor();

      try {
         source.setFetchSize(fetchSize);
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   public ConnectionOptions getOptions() {
      return this.options;
   }

   /**
    * Before open, each call builds a new dialect through createDialect; after open, the dialect
    * made in openInternal is returned.
    */
   public DialectSupport getDialectOrDefault() {
      return this.connected ? this.dialect : this.createDialect();
   }

   /**
    * Built on first use. A failure is only logged at verbosity 1 and leaves the field null, so
    * each later call tries again and callers may receive null.
    */
   @Override
   public MetadataReader getExecutor() {
      if (this.executor == null) {
         try {
            this.executor = this.createDefaultExecutor();
         } catch (Exception e) {
            this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
         }
      }

      return this.executor;
   }

   /**
    * The supportenhancedsql property (default false) selects RunMode.ENHANCED; otherwise the mode
    * is STANDARD.
    */
   public MetadataReader createDefaultExecutor() throws Exception {
      RunMode mode;
      if (this.getBooleanProperty("supportenhancedsql", false)) {
         mode = RunMode.ENHANCED;
      } else {
         mode = RunMode.STANDARD;
      }

      return this.createExecutor(mode);
   }

   /**
    * Unlike getMetadataChain, nothing is cached here. Each call wraps the executor in a new
    * ViewFilterExecutor when direct metadata is off and a user defined views path resolves;
    * otherwise it returns the bare executor.
    */
   @Override
   public MetadataReader getMetadataReader() {
      MetadataReader source = this.getExecutor();
      if (!this.options.isDirectMetadata() && !StringUtils.isNullOrEmpty(this.getUserDefinedViews())) {
         source = new ViewFilterExecutor(this, source);
         ((ViewFilterExecutor)source).setViewSchema(ViewSchemaProvider.getInstance(this, this.getUserDefinedViews()));
      }

      return source;
   }

   /**
    * A configured executor class is built by reflection. The first public one-argument
    * constructor, in getConstructors order, gets this connection if its parameter type is
    * DbConnection or itself declares DbConnection or ConnectionContext; failing that, the
    * no-argument constructor is used. getInterfaces lists only the interfaces the type declares,
    * not inherited ones. Without a configured class, the registry builds the pipeline for the run
    * mode.
    */
   public MetadataReader createExecutor(RunMode mode) throws Exception {
      Class executorClass = this.getOptions().getExecutorClass();
      if (executorClass != null) {
         for(Constructor cons : executorClass.getConstructors()) {
            Class[] paramTypes = cons.getParameterTypes();
            if (paramTypes.length == 1) {
               if (paramTypes[0] == DbConnection.class) {
                  return (MetadataReader)cons.newInstance(this);
               }

               for(Class pc : paramTypes[0].getInterfaces()) {
                  if (pc == DbConnection.class) {
                     return (MetadataReader)cons.newInstance(this);
                  }

                  if (pc == ConnectionContext.class) {
                     return (MetadataReader)cons.newInstance(this);
                  }
               }
            }
         }

         return (MetadataReader)executorClass.newInstance();
      } else {
         return CosmosDbRegistry.buildPipeline(this, mode);
      }
   }

   public String getConnectionId() {
      return this.connectionId;
   }

   public FunctionRegistry createFunctionRegistry() {
      return new FunctionRegistry(this, this.functionRegistry);
   }

   @Override
   public FunctionResolver getFunctionResolverFor(JoinVisitable relation) {
      return relation == null ? this.functionRegistry : this.functionRegistry.forRelation(relation);
   }

   public FunctionRegistry getFunctionRegistry(JoinVisitable relation) {
      return relation == null ? this.functionRegistry : this.functionRegistry.forRelation(relation);
   }

   /**
    * Created on first use and dropped by resetConnection, so the defaults are recomputed from the
    * properties after a reopen.
    */
   public DataTypeDefaults getTypeDefaults() {
      if (this.typeDefaults == null) {
         this.typeDefaults = new DefaultTypeDefaults(this);
      }

      return this.typeDefaults;
   }

   /**
    * The extension provider made in initExtensions wins; without one, the types are TABLE and
    * VIEW. The result is kept for the life of the instance, since resetConnection does not clear
    * it.
    */
   public TableTypeProvider getTableTypeProvider() {
      if (this.tableTypeProvider == null) {
         this.tableTypeProvider = this.extensions.tableTypeProvider;
         if (this.tableTypeProvider == null) {
            this.tableTypeProvider = new DefaultTableTypes(new String[]{"TABLE"}, new String[]{"VIEW"});
         }
      }

      return this.tableTypeProvider;
   }

   /**
    * A writer is made from the LogSink only when none exists. initLogging replaces the writer from
    * the log file setting and close drops it, so the sink is used only when no file writer was set
    * up.
    */
   @Override
   public LogWriter getLogWriter() {
      if (this.logWriter == null && this.logSink != null) {
         this.logWriter = new MetadataLogWriter(this.logSink, this.getVerbosity());
      }

      return this.logWriter;
   }

   public void setLogWriter(LogWriter writer) {
      this.logWriter = writer;
   }

   /**
    * Made on first use with the client locale held in options at that moment. open sets the
    * locales, so a converter made before open keeps its earlier locale until resetConnection drops
    * it. The output converter below works the same way, using the culture.
    */
   @Override
   public ValueConverter getInputConverter() {
      if (this.inputConverter == null) {
         this.inputConverter = ValueConverter.forInput(this);
         this.inputConverter.setLocale(this.options.getClientLocale());
      }

      return this.inputConverter;
   }

   @Override
   public ValueConverter getOutputConverter() {
      if (this.outputConverter == null) {
         this.outputConverter = ValueConverter.forOutput(this);
         this.outputConverter.setLocale(this.options.getCulture());
      }

      return this.outputConverter;
   }

   // The connection as the engine's parts see it (DateRangeContext).

   @Override
   public Connection2 getConnection() {
      return this;
   }

   @Override
   public Connection2 getSettings() {
      return this;
   }

   /** The culture the connection reads and writes values in. */
   public Locale getLocale() {
      return this.options.getCulture();
   }

   @Override
   public String getProperty(ConnectionProperty option, String defaultValue) {
      return this.getOptionStringOrDefault(option, defaultValue);
   }

   @Override
   public int getProperty(ConnectionProperty option, int defaultValue) {
      return this.getOptionIntOrDefault(option, defaultValue);
   }

   @Override
   public boolean isEnabled(String name, boolean defaultValue) {
      return this.getBooleanProperty(name, defaultValue);
   }

   @Override
   public boolean getBooleanProperty(ConfigKey key, boolean defaultValue) {
      return this.getBooleanSetting(key, defaultValue);
   }

   @Override
   public void logError(String message, int level, String module, String category) {
      this.log(message, level, module, category);
   }

   /**
    * Each evaluation gets a new analyzer from createQueryEvaluator, so no analyzer state carries
    * from one statement to the next.
    */
   @Override
   public Evaluator getEvaluator() {
      return new Evaluator() {
         public ClauseVisitor evaluate(QueryStatement statement) throws Exception {
            ClauseAnalyzer analyzer = Connection2.this.createQueryEvaluator();
            analyzer.setConnection(Connection2.this);
            return analyzer.analyzeQuery(statement);
         }
      };
   }

   @Override
   public ValueConverter getLeftConverter() {
      return this.getInputConverter();
   }

   @Override
   public ValueConverter getRightConverter() {
      return this.getOutputConverter();
   }

   /**
    * The datetime format is read when the formatter is made and captured in it.
    */
   @Override
   public DateFormatter getDateFormat() {
      final String format = this.getDateFormatSettings().getDatetimeFormat();
      return new DateFormatter() {
         public String format(ClockProvider value) {
            return value.format(format);
         }
      };
   }

   @Override
   public DateFormatter getFormatter() {
      return this.getDateFormat();
   }

   /**
    * Forwards the key as a MacroFunction, so the key passed must also be a MacroFunction or the
    * cast throws ClassCastException.
    */
   @Override
   public void register(FixedSizeKey key) {
      this.register((MacroFunction)key);
   }

   @Override
   public void register(DefaultHandler handler) {
      this.getExtensionHandlers().add(handler);
   }

   /**
    * Adds each function the macro declares to the connection's registry, in the order getFunctions
    * returns them.
    */
   @Override
   public void register(MacroFunction function) {
      for(FunctionDef def : function.getFunctions()) {
         this.registerFunction(def);
      }
   }

   private List<HandlerBase> handlers;

   /** The handlers registered with the connection. */
   public synchronized List<HandlerBase> getExtensionHandlers() {
      if (this.handlers == null) {
         this.handlers = new ArrayList<>();
      }
      return this.handlers;
   }

   // Names other parts of the engine call these services by.

   public String getId() {
      return this.getConnectionId();
   }

   public LogWriter getLogger() {
      return this.getLogWriter();
   }

   /**
    * Returns the normalized form from getNormalizedConnectionString: keys sorted, underscore,
    * cache-key and deprecated properties left out, and nothing masked.
    */
   public String getConnectionString() {
      return this.getNormalizedConnectionString();
   }

   public SchemaMetadata[] getSchemas(String catalogName) throws Exception {
      return this.listSchemas(catalogName);
   }

   public ProcedureParameter[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
      return this.getProcedureColumns(catalogName, schemaName, procedureName);
   }

   /** The parameters of the directions the options ask for (an INOUT parameter is both input and output); they always carry their details. */
   public ProcedureParameter[] getProcedureParameters(String catalogName, String schemaName, String procedureName, ParameterQueryOptions options) throws Exception {
      List<ProcedureParameter> found = new ArrayList<>();
      for(ProcedureParameter parameter : this.listProcedureParamSet(catalogName, schemaName, procedureName).toArray()) {
         int direction = parameter.getDirection();
         // Directions are java.sql.DatabaseMetaData constants. A return value needs
         // includeReturnValue, an INOUT parameter needs either input or output, an IN parameter
         // needs input, and every other direction (OUT, result, unknown) counts as output.
         // Example: with includeInput only, IN and INOUT parameters are kept and OUT ones are
         // dropped.
         boolean wanted = direction == java.sql.DatabaseMetaData.procedureColumnReturn ? options.includeReturnValue
               : direction == java.sql.DatabaseMetaData.procedureColumnInOut ? options.includeInput || options.includeOutput
               : direction == java.sql.DatabaseMetaData.procedureColumnIn ? options.includeInput
               : options.includeOutput;
         if (wanted) {
            found.add(parameter);
         }
      }
      return found.toArray(new ProcedureParameter[0]);
   }

   // The provider settings keyed by ConfigKey: the connection's option of the same name, else the
   // setting the provider registered.

   private Object getSettingValue(ConfigKey key) {
      ConnectionProperty option = null;
      try {
         option = ConnectionProperty.valueOf(key.name());
      } catch (IllegalArgumentException e) {
         option = null;
      }
      Object value = option == null ? null : this.getOptionValue(option);
      return value != null ? value : CosmosDbRegistry.settings.getObject(key);
   }

   public Object getValue(ConfigKey key) {
      return this.getSettingValue(key);
   }

   public Object getValue(ConfigKey key, Object defaultValue) {
      Object value = this.getSettingValue(key);
      return value == null ? defaultValue : value;
   }

   public String getSetting(ConfigKey key) {
      return this.getSetting(key, (String)null);
   }

   /**
    * A String[] value is joined with commas, any other non-null value is turned into a string, and
    * null gives the default.
    */
   public String getSetting(ConfigKey key, String defaultValue) {
      Object value = this.getSettingValue(key);
      if (value instanceof String[]) {
         return StringUtils.join(",", (String[])value, true);
      }
      return value == null ? defaultValue : value.toString();
   }

   /**
    * A String[] value is returned as it is, other values are split on commas, and null gives the
    * default.
    */
   public String[] getOption(ConfigKey key, String[] defaultValue) {
      Object value = this.getSettingValue(key);
      if (value instanceof String[]) {
         return (String[])value;
      }
      return value == null ? defaultValue : StringUtils.splitList(value.toString(), true, ",", true);
   }

   /**
    * A Boolean is used directly. Any other value counts as true only when its trimmed text is
    * "true" in any case, so "yes" or "1" read as false.
    */
   public boolean getBooleanSetting(ConfigKey key, boolean defaultValue) {
      Object value = this.getSettingValue(key);
      if (value instanceof Boolean) {
         return (Boolean)value;
      }
      return value == null ? defaultValue : "true".equalsIgnoreCase(value.toString().trim());
   }

   /** Whether REPLICATE skips deleted rows: the provider does not report the rows deleted at the source (ReplicationSupportDeleted). */
   public boolean skipDeletes() {
      return !this.getBooleanSetting(ConfigKey.ReplicationSupportDeleted, false);
   }

   /**
    * Numbers are truncated by intValue (2.9 gives 2). Text is trimmed and parsed, and unparsable
    * text or null gives the default.
    */
   public int getInt(ConfigKey key, int defaultValue) {
      Object value = this.getSettingValue(key);
      if (value instanceof Number) {
         return ((Number)value).intValue();
      }
      if (value != null) {
         try {
            return Integer.parseInt(value.toString().trim());
         } catch (NumberFormatException e) {
            return defaultValue;
         }
      }
      return defaultValue;
   }

   public ProfileSource getProfileSource() {
      return this.profileSource;
   }

   @Override
   public void registerFunction(FunctionDef def) {
      this.functionRegistry.register(def);
   }

   /**
    * A configured QueryEvaluation class is made through its no-argument constructor. Otherwise the
    * registry's NewGeneralEvaluation setting chooses QueryPushdown over SqlPushdownAnalyzer. The
    * analyzer is given this connection before it is returned.
    */
   @Override
   public ClauseAnalyzer createQueryEvaluator() throws Exception {
      Class evaluatorClass = (Class)this.getOptionValue(ConnectionProperty.QueryEvaluation);
      ClauseAnalyzer evaluator = evaluatorClass == null ? null : (ClauseAnalyzer)evaluatorClass.newInstance();
      if (evaluator == null) {
         if (CosmosDbRegistry.settings.getBoolean(ConnectionProperty.NewGeneralEvaluation, false)) {
            evaluator = new QueryPushdown();
         } else {
            evaluator = new SqlPushdownAnalyzer();
         }
      }

      evaluator.setConnection(this);
      return evaluator;
   }

   public ExecutionContext getExecutionContext() {
      return this.executionContext;
   }

   public void setExecutionContext(ExecutionContext context) {
      this.executionContext = context;
   }

   public String getCachedCatalog() {
      return this.cachedCatalog;
   }

   public void setCachedCatalog(String cachedCatalog) {
      this.cachedCatalog = cachedCatalog;
   }

   public String getCachedSchema() {
      return this.cachedSchema;
   }

   public void setCachedSchema(String cachedSchema) {
      this.cachedSchema = cachedSchema;
   }

   public void setKeyValueSource(KeyValueSource source) {
      this.keyValueSource = source;
   }

   public KeyValueSource getKeyValueSource() {
      return this.keyValueSource;
   }

   /** The user variables (@name) of the connection, which statements may name without binding them. */
   public ColumnList2 getVariables() {
      return this.variables;
   }

   /** The embedded system scripts, which stand for the script files when no Location is given (unless ExcludeEmbeddedSchemas). */
   public ScriptCatalog getEmbeddedScripts() throws SqlException {
      return this.getMetadataMode() == MetadataMode.DELEGATED && !this.getBoolean("ExcludeEmbeddedSchemas", false) ? ScriptCatalog.getDefault() : null;
   }

   /**
    * Made on first use with the log writer of that moment. resetConnection clears its contents but
    * keeps the object.
    */
   public StateHolder getStateHolder() {
      if (this.stateHolder == null) {
         this.stateHolder = new StateStore(this.getLogWriter());
      }

      return this.stateHolder;
   }

   /** The connection's state store (its state holder), where attributes are kept between statements. */
   public StateStore getStateMap() {
      StateHolder holder = this.getStateHolder();
      // A holder installed through setStateHolder that is not a StateStore is replaced here, and
      // the replacement is stored, so later getStateHolder calls return the new StateStore.
      if (!(holder instanceof StateStore)) {
         holder = new StateStore(this.getLogWriter());
         this.stateHolder = holder;
      }

      return (StateStore)holder;
   }

   /** The statement executor of the connection (the chain of executors the statements run through). */
   public MetadataReader getQueryExecutor() {
      return this.getExecutor();
   }

   public void setStateHolder(StateHolder holder) {
      this.stateHolder = holder;
   }

   /** The formats that values of the source's types are written in (the date and time formats). */
   public DateFormatSettings getTypeSettings() {
      return this.getDateFormatSettings();
   }

   /** What the engine knows of the expressions of this connection's statements: constants, their values and types. */
   public AbstractSignatureNodeMetadata getMetadata() {
      return new ConstantExpressionMetadata(this);
   }

   /**
    * Read from the three SourceDate options once and kept for the life of the instance, since
    * resetConnection does not clear it. Without SourceDatetimeStringFormat, the datetime format is
    * Range.DEFAULT's.
    */
   @Override
   public DateFormatSettings getDateFormatSettings() {
      if (this.dateFormatSettings == null) {
         String datetimeFormat = this.getOptionStringOrDefault(ConnectionProperty.SourceDatetimeStringFormat, Range.DEFAULT.format);
         String dateFormat = this.getOptionStringOrDefault(ConnectionProperty.SourceDateStringFormat, (String)null);
         String timeFormat = this.getOptionStringOrDefault(ConnectionProperty.SourceTimeStringFormat, (String)null);
         this.dateFormatSettings = new DateFormatSettings(datetimeFormat, dateFormat, timeFormat);
      }

      return this.dateFormatSettings;
   }

   /**
    * Created on first use with only this connection set, and kept for the life of the instance.
    */
   @Override
   public QueryContext getQueryContext() {
      if (this.evalContext == null) {
         this.evalContext = new EvalContext(this, null, null, null);
      }

      return this.evalContext;
   }

   @Override
   public AccessFactory getAccessFactory() {
      return AccessFactories.DEFAULT;
   }

   SettingsCache loadSettingsCache() {
      this.settingsCache.load(this);
      return this.settingsCache;
   }

   @Override
   public SessionManager getSessionManager() {
      return this.sessionManager;
   }

   /**
    * Works on a clone, so the format set here does not change the shared DEFAULT. The format
    * changes only when both quotes are configured: open "[" and close "]" give "[%s]".
    */
   IdentifierQuoter getIdentifierQuoter() {
      if (this.identifierQuoter == null) {
         this.identifierQuoter = IdentifierQuoter.DEFAULT.clone();
         String openQuote = this.getOptionStringOrDefault(ConnectionProperty.IdentifierOpenQuote, (String)null);
         String closeQuote = this.getOptionStringOrDefault(ConnectionProperty.IdentifierCloseQuote, (String)null);
         if (openQuote != null && closeQuote != null) {
            this.identifierQuoter.setQuoteFormat(openQuote + "%s" + closeQuote);
         }
      }

      return this.identifierQuoter;
   }

   /**
    * Returns 15 when Timeout is missing or TimeoutParser throws.
    */
   int getTimeout() {
      int timeout = 15;

      try {
         timeout = TimeoutParser.parse(this.getProperty("Timeout"));
      } catch (Exception e) {
      }

      return timeout;
   }

   /** The provider's pipeline has no reader below the scripts (see CosmosDbRegistry.buildPipeline): the sys_ scripts discover the tables. */
   public MetadataMode getMetadataMode() {
      return MetadataMode.SCRIPTS;
   }

   /**
    * Returns "" when Location is unset. A value StringUtils.isUrl accepts is returned unchanged, a
    * file: scheme is turned into a path, and other values are normalized, with a null
    * normalization giving "".
    */
   public String getLocation() {
      String location = this.getProperty("Location");
      if (StringUtils.isNullOrEmpty(location)) {
         return "";
      } else if (StringUtils.isUrl(location)) {
         return location;
      } else {
         if (StringUtils.equalsIgnoreCase("file", StringUtils.getScheme(location))) {
            location = StringUtils.fileUrlToPath(location);
         }

         String resolvedLocation = StringUtils.normalizePath(location);
         return resolvedLocation == null ? "" : resolvedLocation;
      }
   }

   /**
    * Resolved from UserDefinedViews, else UserDefinedViews.json combined with the location, else
    * null. A found path is kept; a null result is not, so each call retries while nothing
    * resolves.
    */
   public String getUserDefinedViews() {
      if (this.userDefinedViewsPath == null) {
         this.userDefinedViewsPath = this.getProperty("UserDefinedViews");
         if (StringUtils.isNullOrEmpty(this.userDefinedViewsPath)) {
            String location = this.getLocation();
            if (StringUtils.isNullOrEmpty(location)) {
               this.userDefinedViewsPath = null;
            } else {
               this.userDefinedViewsPath = StringUtils.combinePath(location, "UserDefinedViews.json");
            }
         }
      }

      return this.userDefinedViewsPath;
   }

   /**
    * Read through SettingsCache, whose property name can be replaced by the registry's
    * QueryPassthroughAlternativeName. isDirectMode and the two methods after it read the
    * querypassthrough property directly instead.
    */
   public boolean isQueryPassThrough() {
      this.settingsCache.load(this);
      if (this.settingsCache.queryPassthrough != null) {
         return this.settingsCache.queryPassthrough;
      } else {
         return false;
      }
   }

   /**
    * Returns 1 when Verbosity is unset or unparsable.
    */
   public int getVerbosity() {
      this.settingsCache.load(this);
      if (this.settingsCache.verbosity != null) {
         return this.settingsCache.verbosity;
      } else {
         return 1;
      }
   }

   public boolean isOffline() {
      this.settingsCache.load(this);
      if (this.settingsCache.offline != null) {
         return this.settingsCache.offline;
      } else {
         return false;
      }
   }

   @Override
   public ConnectionWrapper createConnectionWrapper() {
      return new ConnectionWrapper(this);
   }

   /**
    * Answers for five extension types. CapabilityProvider has its own getter, and any other class
    * gives null.
    */
   @Override
   public Object getExtension(Class typeClass) {
      if (typeClass == ColumnAccessor.class) {
         return this.extensions.columnAccessor;
      } else if (typeClass == ProviderOptionsHandler.class) {
         return this.extensions.providerOptions;
      } else if (typeClass == FunctionResolver.class) {
         return this.extensions.functionResolver;
      } else if (typeClass == ColumnSource.class) {
         return this.extensions.columnSource;
      } else {
         return typeClass == TableTypeProvider.class ? this.extensions.tableTypeProvider : null;
      }
   }

   /**
    * With UseNewMetadataCache, the new cache store's listRoots is called. Otherwise every stage of
    * the chain is visited, outermost first: MetadataCache stages evict their current entries,
    * ColumnCacheExecutor stages clear, and other stages are passed over.
    */
   @Override
   public void clearMetadataCache() throws Exception {
      if (this.getBooleanProperty("UseNewMetadataCache", false)) {
         this.getMetadataCacheStore().listRoots();
      } else {
         for(MetadataReader source = this.getMetadataChain(); source != null; source = source.getNext()) {
            if (source instanceof MetadataCache) {
               ((MetadataCache)source).evictCurrent();
            } else if (source instanceof ColumnCacheExecutor) {
               ((ColumnCacheExecutor)source).clear();
            }
         }
      }

   }

   /**
    * Empty names fall back to the connection's catalog and schema. Both defaults depend on
    * catalogName being empty, so when a catalog is given the schema is used exactly as passed. In
    * the older caches, column and index entries for the table are dropped in each cache stage, and
    * the walk ends when getNext fails.
    */
   @Override
   public void invalidateMetadata(String catalogName, String schemaName, String tableName) throws Exception {
      String catalog = StringUtils.isNullOrEmpty(catalogName) ? this.getCatalogName() : catalogName;
      String schema = StringUtils.isNullOrEmpty(catalogName) ? this.getSchemaName() : schemaName;
      if (this.getBooleanProperty("UseNewMetadataCache", false)) {
         this.getMetadataCacheStore().listTables(new TableRef2(catalog, schema, tableName));
      } else {
         MetadataReader source = this.getMetadataChain();

         while(source != null) {
            if (source instanceof MetadataCache) {
               ((MetadataCache)source).invalidate(MetadataType.Columns, catalog, schema, tableName);
               ((MetadataCache)source).invalidate(MetadataType.Indexes, catalog, schema, tableName);
            } else if (source instanceof ColumnCacheExecutor) {
               ((ColumnCacheExecutor)source).invalidate("sys_tablecolumns", catalog, schema, tableName);
               ((ColumnCacheExecutor)source).invalidate("sys_indexes", catalog, schema, tableName);
            }

            try {
               source = source.getNext();
            } catch (Exception e) {
               source = null;
            }
         }
      }

   }

   /** The key columns of each table of a statement, by its alias (else its name) in lower case. */
   public java.util.Hashtable<String, ResultColumnList> getKeyTable(JoinVisitable statement) throws Exception {
      java.util.Hashtable<String, ResultColumnList> keys = new java.util.Hashtable<String, ResultColumnList>();
      for (TableRef2 table : statement.getTables()) {
         ResultColumnList tableKeys = new ResultColumnList();
         for (ColumnInfo2 column : this.listColumns(table.getCatalog(), table.getSchema(), table.getName())) {
            if (column.isKey()) {
               tableKeys.add(column);
            }
         }
         // The alias, else the table name, becomes the key in lower case. Two tables with the same
         // key keep only the later table's columns.
         String alias = table.getAlias() != null ? table.getAlias() : table.getName();
         keys.put(alias.toLowerCase(), tableKeys);
      }
      return keys;
   }

   /** What keeps the rows the last statement that changed a table gave back (the LastResultInfo table). */
   public ResultTracker getResultTracker() {
      return new ResultTracker(this);
   }

   /** The metadata cache of the connection's chain of readers, or null when its metadata is not cached. */
   public MetadataCache getMetadataCache() throws Exception {
      // Walks from the outermost stage and returns the first MetadataCache found.
      for(MetadataReader source = this.getMetadataChain(); source != null; source = source.getNext()) {
         if (source instanceof MetadataCache) {
            return (MetadataCache)source;
         }
      }

      return null;
   }

   /**
    * Returns the cache of the first CachedMetadataContext stage. getMetadataChain adds that stage
    * only under UseNewMetadataCache and only when some metadata kind needs caching.
    */
   public MetadataSink getMetadataCacheStore() throws Exception {
      for(MetadataReader source = this.getMetadataChain(); source != null; source = source.getNext()) {
         if (source instanceof CachedMetadataContext) {
            return ((CachedMetadataContext)source).getCache();
         }
      }

      return null;
   }

   public ColumnAccessor getColumnAccessor() {
      return this.extensions.columnAccessor;
   }

   public ProviderOptionsHandler getProviderOptions() {
      return this.extensions.providerOptions;
   }

   public FunctionResolver getFunctionResolver() {
      return this.extensions.functionResolver;
   }

   public ColumnSource getColumnSource() {
      return this.extensions.columnSource;
   }

   public CapabilityProvider getCapabilityProvider() {
      return this.extensions.capabilityProvider;
   }

   /**
    * With SupportsMultipleSchemas, the location itself is returned. Otherwise a schema other than
    * CosmosDB (in any case) is joined onto the location as a sub path, and a schema of CosmosDB or
    * null gives the location.
    */
   String resolveDefaultSchema() {
      if (this.isOptionEnabled(ConnectionProperty.SupportsMultipleSchemas)) {
         return this.getLocation();
      }

      String schema = this.getSchemaName();
      if (schema != null && !schema.equalsIgnoreCase("CosmosDB")) {
         return StringUtils.joinPath(this.getLocation(), schema, false);
      }

      return this.getLocation();
   }

   /**
    * Returns "" unless AllowMultipleSchemas is on. The schema property is used when set; otherwise
    * the profile is used, and a profile ending in .apip (any case) gives its file name without
    * that extension, so ".../Sales.apip" gives "Sales". If that extraction throws, the whole
    * profile value is used.
    */
   String resolveSchemaOption() {
      if (!this.isOptionEnabled(ConnectionProperty.AllowMultipleSchemas)) {
         return "";
      } else {
         String schema = this.getProperty("schema");
         if (schema == null || schema.length() <= 0) {
            String profile = this.getProperty("profile");
            if (StringUtils.endsWith(profile, ".apip", true)) {
               try {
                  schema = StringUtils.replaceIgnoreCase(StringUtils.getFileName(profile), ".apip", "");
               } catch (Exception e) {
                  schema = profile;
               }
            } else {
               schema = profile;
            }
         }

         return schema;
      }
   }

   String getLogFile() {
      this.settingsCache.load(this);
      if (this.settingsCache.logFile != null) {
         return this.settingsCache.logFile;
      } else {
         return "";
      }
   }

   public String getLogModules() {
      this.settingsCache.load(this);
      if (this.settingsCache.logModules != null) {
         return this.settingsCache.logModules;
      } else {
         return "";
      }
   }

   boolean isUpperCaseIdentifiers() {
      return this.getBooleanProperty("UpperCaseIdentifiers", false);
   }

   /**
    * Applied in this order, so a key set in profilesettings overrides applicationsettings, which
    * in turn overrides other.
    */
   void loadProviderSettings() throws Exception {
      if (this.properties.containsKey("other")) {
         this.applySettings((String)this.properties.get("other"));
      }

      if (this.properties.containsKey("applicationsettings")) {
         this.applySettings((String)this.properties.get("applicationsettings"));
      }

      if (this.properties.containsKey("profilesettings")) {
         this.applySettings((String)this.properties.get("profilesettings"));
      }

   }

   /**
    * Each parsed pair goes through putProperty, so keys are normalized, the user and password
    * aliases apply, and the settings cache is invalidated.
    */
   void applySettings(String settings) throws Exception {
      Hashtable table = ColumnCatalog.parseSettings(settings);
      Enumeration e = table.keys();

      while(e.hasMoreElements()) {
         String key = (String)e.nextElement();
         this.putProperty(key, (Object)(String)table.get(key));
      }

   }

   String getSessionId() {
      return this.sessionId;
   }

   /**
    * Uses flag 1 only: keys are sorted and nothing is masked or left out. getProviderSettings
    * parses this string, so it carries every String property.
    */
   @Override
   public String toDisplayString() {
      ConnectionStringBuilder builder = new ConnectionStringBuilder(this);
      builder.setFlags(1);
      return builder.build();
   }

   /**
    * With masking on, the flags are 257 | 32 | 16 | 1024 = 1329: keys sorted, underscore keys
    * dropped, password and secret properties shown as *****, and rtk and oemkey dropped. With
    * MaskSensitiveConnectionProperties false, only sorting and dropping underscore keys remain.
    * HideConnectionStringInLog replaces the whole string.
    */
   public String getLoggableConnectionString() {
      if (this.getBooleanProperty("HideConnectionStringInLog", false)) {
         return "***connection string masked***";
      } else {
         ConnectionStringBuilder builder = new ConnectionStringBuilder(this);
         boolean maskSecrets = this.getBooleanProperty("MaskSensitiveConnectionProperties", true);
         int flags = 257;
         if (maskSecrets) {
            flags = flags | 32 | 16 | 1024;
         }

         builder.setFlags(flags);
         return builder.build();
      }
   }

   /**
    * Flags 2817 = 2048 | 512 | 256 | 1: keys sorted, with deprecated, cache-key and underscore
    * properties left out and nothing masked. With initiateoauth OFF, the reserved properties are
    * added as extra keys, which build writes whenever they are present, whatever the flags say.
    */
   public String getNormalizedConnectionString() {
      ConnectionStringBuilder builder = new ConnectionStringBuilder(this);
      builder.setFlags(2817);
      if (StringUtils.equalsIgnoreCase("OFF", this.getProperty("initiateoauth"))) {
         String[] reserved = CosmosDbDriverInfo.getReservedProperties();

         for(String key : reserved) {
            builder.addKey(key);
         }
      }

      return builder.build();
   }

   /** The path of the driver's library: its jar, or the folder of its classes. */
   public String getLibraryPath() {
      return CosmosDbDriverInfo.getDriverInfo("Location");
   }

   public String getDataPath() throws SqlException {
      return this.sessionManager.getDataPath();
   }

   /**
    * Same as listTableMetadataFiltered, with failures wrapped as a ConnectionException and the
    * array collected into a TableCollector.
    */
   TableCollector collectTables(String catalogName, String schemaName, String tableName, String[] tableTypes, TableOptions options) throws SqlException {
      try {
         TableCollector results = new TableCollector();
         results.addAll(this.listTableMetadataFiltered(catalogName, schemaName, tableName, tableTypes, options));
         return results;
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Lists tables first, then views, each through listTableMetadataFiltered with the given scope.
    * canSelect is false, so neither part is sorted, and supportSort again decides whether hidden
    * entries stay.
    */
   public TableCollector listAllObjects(String catalogName, String schemaName, String tableName, boolean supportSort) throws SqlException {
      TableOptions options = new TableOptions();
      options.canRead = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
      options.canWrite = supportSort;
      options.canSelect = false;

      try {
         TableCollector results = new TableCollector();
         results.addAll(this.listTableMetadata(catalogName, schemaName, tableName, options));
         results.addAll(this.listViewMetadata(catalogName, schemaName, tableName, options));
         return results;
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * A null type list lists tables only. Otherwise the literal names TABLE and VIEW decide, so
    * other type names in the list are ignored here.
    */
   TableCollector collectTablesAndViews(String catalogName, String schemaName, String tableName, String[] tableTypes, TableOptions options) throws SqlException {
      boolean listTables;
      boolean listViews;
      if (tableTypes != null) {
         listTables = StringUtils.indexOf(tableTypes, "TABLE") > -1;
         listViews = StringUtils.indexOf(tableTypes, "VIEW") > -1;
      } else {
         listTables = true;
         listViews = false;
      }

      try {
         TableCollector results = new TableCollector();
         if (listTables) {
            results.addAll(this.listTableMetadata(catalogName, schemaName, tableName, options));
         }

         if (listViews) {
            results.addAll(this.listViewMetadata(catalogName, schemaName, tableName, options));
         }

         return results;
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * A provider options handler, when initExtensions made one, answers every option, even when its
    * answer is null. The registry settings are read only when no handler exists.
    */
   @Override
   public Object getOptionValue(ConnectionProperty option) {
      ProviderOptionsHandler current = this.extensions.providerOptions;
      if (current != null) {
         return current.getOptionValue(option);
      }

      return CosmosDbRegistry.settings.getRawValue(option);
   }

   public String getOptionString(ConnectionProperty option) {
      return this.getOptionStringOrDefault(option, "");
   }

   /**
    * A String[] value is joined with commas. Any value that is neither a String nor a String[]
    * gives the default.
    */
   @Override
   public String getOptionStringOrDefault(ConnectionProperty option, String defaultValue) {
      Object value = this.getOptionValue(option);
      if (value instanceof String) {
         return (String)value;
      } else {
         return value instanceof String[] ? StringUtils.join(",", (String[])value, true) : defaultValue;
      }
   }

   public String[] getOptionArray(ConnectionProperty option) {
      return this.getOptionArrayOrDefault(option, new String[0]);
   }

   /**
    * Only a String[] value is returned; a single String gives the default, not a one-element
    * array.
    */
   @Override
   public String[] getOptionArrayOrDefault(ConnectionProperty option, String[] defaultValue) {
      Object value = this.getOptionValue(option);
      return value instanceof String[] ? (String[])value : defaultValue;
   }

   public boolean isOptionEnabled(ConnectionProperty option) {
      return this.getOptionBoolean(option, false);
   }

   /**
    * Only a Boolean value counts; a String such as "true" gives the default.
    */
   @Override
   public boolean getOptionBoolean(ConnectionProperty option, boolean defaultValue) {
      Object value = this.getOptionValue(option);
      return value instanceof Boolean ? (Boolean)value : defaultValue;
   }

   public int getOptionInt(ConnectionProperty option) {
      return this.getOptionIntOrDefault(option, -1);
   }

   /**
    * Only an Integer counts; other numbers or numeric text give the default.
    */
   @Override
   public int getOptionIntOrDefault(ConnectionProperty option, int defaultValue) {
      Object value = this.getOptionValue(option);
      return value instanceof Integer ? (Integer)value : defaultValue;
   }

   @Override
   public Object getOptionRaw(ConnectionProperty option) {
      return this.getOptionValue(option);
   }

   public Object getOptionOrDefault(ConnectionProperty option, Object defaultValue) {
      Object value = this.getOptionValue(option);
      return value == null ? defaultValue : value;
   }

   public Hashtable<String, String> getProfileTable() throws Exception {
      return this.profileSource != null ? this.profileSource.getProperties() : null;
   }

   public List<String> getProfileList() throws Exception {
      return this.profileSource != null ? this.profileSource.getNames() : null;
   }

   public String getProfileString(boolean fullyQualified) throws Exception {
      return this.profileSource != null ? this.profileSource.toProfileString(fullyQualified) : null;
   }

   /**
    * The feature list is split once per JVM. Later calls only look up the name as given, with no
    * change to the argument.
    */
   @Override
   public boolean isSupportedFeature(String feature) {
      // The null test is repeated inside the lock, so two threads that both pass the outer test
      // still build the map only once.
      if (SUPPORTED_FEATURES == null) {
         synchronized(LOCK) {
            if (SUPPORTED_FEATURES == null) {
               HashMap<String, Boolean> features = new HashMap<>();
               String[] values = StringUtils.splitList(CosmosDbDriverInfo.getSupportedFeatures(), true, ",", true);
               if (values != null) {
                  for(String value : values) {
                     features.put(value, true);
                  }
               }

               SUPPORTED_FEATURES = features;
            }
         }
      }

      return SUPPORTED_FEATURES.containsKey(feature);
   }

   @Override
   public Connection2 getConnectionSettings() {
      return this;
   }

   /**
    * BatchOperationMode General always uses BatchWriter. Otherwise BulkInsertBatch is used when
    * the statement's kind is among getBulkOperations' answers (BULK_INSERT for inserts,
    * BULK_UPDATE for updates, and so on), and DefaultBatchExecutor when it is not. Executors that
    * accept options get options 1 and 2 from BatchParamFactory.
    */
   public BatchStatement createBatchExecutor(JoinVisitable relation) {
      BatchStatement executor;
      if (StringUtils.equalsIgnoreCase("General", this.getOptionString(ConnectionProperty.BatchOperationMode))) {
         executor = new BatchWriter(this);
      } else {
         String[] bulkOperations = this.getBulkOperations(relation);
         boolean supportsBulkOperations = false;
         if (bulkOperations != null && bulkOperations.length > 0) {
            // Inserts and upserts are recognized by the statement type, updates and deletes by
            // their statement classes. A null relation matches none of them.
            if (relation != null && relation.getType() == StatementType.INSERT) {
               if (StringUtils.contains(bulkOperations, "BULK_INSERT")) {
                  supportsBulkOperations = true;
               }
            } else if (relation instanceof UpdateStatement) {
               if (StringUtils.contains(bulkOperations, "BULK_UPDATE")) {
                  supportsBulkOperations = true;
               }
            } else if (relation instanceof DeleteStatement) {
               if (StringUtils.contains(bulkOperations, "BULK_DELETE")) {
                  supportsBulkOperations = true;
               }
            } else if (relation != null && relation.getType() == StatementType.UPSERT && StringUtils.contains(bulkOperations, "BULK_UPSERT")) {
               supportsBulkOperations = true;
            }
         }

         if (supportsBulkOperations) {
            executor = new BulkInsertBatch(this);
         } else {
            executor = new DefaultBatchExecutor(this);
         }
      }

      if (executor instanceof BatchOptions) {
         ((BatchOptions)executor).setOption(1, BatchParamFactory.create(this, 1));
         ((BatchOptions)executor).setOption(2, BatchParamFactory.create(this, 2));
      }

      return executor;
   }

   /**
    * With a CapabilityProvider, the answer is per table. An unqualified table takes its catalog
    * and schema from the properties named by the CatalogProperty and SchemaProperty options, and a
    * statement without a table gives null. Without a provider, the answer comes from the driver's
    * feature list: bulkinsert, bulkupdate, bulkdelete and bulkupsert.
    */
   public String[] getBulkOperations(JoinVisitable relation) {
      String[] bulkOperations = null;
      CapabilityProvider capabilityProvider = this.getCapabilityProvider();
      if (capabilityProvider != null) {
         if (relation != null && relation.getTable() != null) {
            TableRef2 table = relation.getTable();
            String catalogName = table.getCatalog();
            if (StringUtils.isNullOrEmpty(catalogName)) {
               String catalogProperty = this.getOptionStringOrDefault(ConnectionProperty.CatalogProperty, (String)null);
               if (!StringUtils.isNullOrEmpty(catalogProperty)) {
                  catalogName = this.getProperty(catalogProperty);
               }
            }

            String schemaName = table.getSchema();
            if (StringUtils.isNullOrEmpty(schemaName)) {
               String schemaProperty = this.getOptionStringOrDefault(ConnectionProperty.SchemaProperty, (String)null);
               if (!StringUtils.isNullOrEmpty(schemaProperty)) {
                  schemaName = this.getProperty(schemaProperty);
               }
            }

            bulkOperations = capabilityProvider.getSupportedOperations(catalogName, schemaName, table.getTableName());
         }
      } else {
         ArrayList<String> operations = new ArrayList<>();
         if (this.isSupportedFeature("bulkinsert")) {
            operations.add("BULK_INSERT");
         }

         if (this.isSupportedFeature("bulkupdate")) {
            operations.add("BULK_UPDATE");
         }

         if (this.isSupportedFeature("bulkdelete")) {
            operations.add("BULK_DELETE");
         }

         if (this.isSupportedFeature("bulkupsert")) {
            operations.add("BULK_UPSERT");
         }

         bulkOperations = operations.toArray(new String[operations.size()]);
      }

      return bulkOperations;
   }

   @Override
   public int getConnectionFlags() {
      return this.connectionFlags;
   }

   /**
    * True when any bit of the flag is granted, so for a multi-bit flag one granted bit is enough.
    * With the starting value -1, every flag is granted.
    */
   public boolean hasFlag(int flag) {
      return (this.connectionFlags & flag) != 0;
   }

   /**
    * The permission is a comma-separated list, and every name in it must map to a granted bit. The
    * first missing one throws a CheckConstraint error naming the action. A null permission allows
    * the action.
    */
   public void checkAllowed(String permission, String action) throws SqlException {
      if (permission != null) {
         String[] values = StringUtils.split(permission, ",");

         for(String value : values) {
            if (!this.hasFlag(ColumnCatalog.parseFlag(value, -1))) {
               throw ExceptionFactory.create("CheckConstraint", "The provider does not allow the \"{0}\" operation.", new Object[]{action});
            }
         }

      }
   }

   /**
    * Returns the fixed list unless query passthrough is on; in that case the registry's
    * SQLKeywords setting replaces it, falling back to the same list.
    */
   String getSqlKeywords() {
      String keywordString = "ALTER, AND, ANY, ASC, AUTO_INCREMENT, AUTOINCREMENT, BETWEEN, BY, CACHE, CALL, CASE, CHECKCACHE, CREATE, COLLATE, COMMIT, CONSTRAINT, CROSS, CURRENT, CURRENT_DATE, CURRENT_TIMESTAMP, CURRENT_TIME, DEFAULT, DELETE, DESC, DISTINCT, DROP, EACH, ELSE, END, EXCEPT, EXISTS, FIRST, FOLLOWING, FROM, FALSE, GETDELETED, GROUP, HAVING, IF, INNER, INSERT, INTERSECT, IS, IN, INNER, INTERSECT, INTERVAL, INTO, JOIN, KILL, LAST, LIMIT, LIKE, LOADMEMORYQUERY, MERGE, METAQUERY, MINUS, NOT, NATURAL, NULL, NULLS, ON, OFFSET, OR, ORDER, OUTER, OUTPUT, OVER, PARTITION, PRECEDING, PRIMARY, RANGE, REPLICATE, RESET, ROWS, SELECT, SOME, THEN, TRUE, UNBOUNDED, UNION, UNIQUE, UPSERT, VALUES, WHEN, WHERE, WITH";
      if (this.isQueryPassThrough()) {
         keywordString = CosmosDbRegistry.settings.getString(ConnectionProperty.SQLKeywords, keywordString);
      }

      return keywordString;
   }

   /**
    * Builds the extension (pseudo) columns a schema script declares: one column for each attribute
    * row (info:name, info:datatype, info:columnsize, info:description), read-only and nullable, marked
    * IsPseudoColumn, with its "other:" values kept as extra information.
    * @param rows the rows of the script's info block (the SUMMARY and INPUT rows are skipped)
    * @return the columns
    */
   private static ResultColumnList buildColumns(List rows) throws SqlException {
      ResultColumnList columns = new ResultColumnList();
      for (Object item : rows) {
         ResultRow row = (ResultRow) item;
         String type = row.getValue("info:type");
         if (type != null && (type.equalsIgnoreCase("SUMMARY") || type.equalsIgnoreCase("INPUT"))) {
            continue;
         }
         String name = row.getValue("info:name");
         if (StringUtils.isNullOrEmpty(name)) {
            continue;
         }
         String dataType = row.getValue("info:datatype");
         if (StringUtils.isNullOrEmpty(dataType)) {
            dataType = "string";
         }
         int columnSize = StringUtils.parseInt(row.getValue("info:columnsize"), 0);
         List<String> attributes = new ArrayList<String>();
         attributes.add("IsPseudoColumn");
         attributes.add("true");
         String extension = row.getValue("other:extension");
         if (extension != null) {
            attributes.add("other:extension");
            attributes.add(extension);
         }
         columns.add(new ColumnInfo2(columns.size(), null, null, null, name, SqlTypes.toJdbcType(dataType), 0, columnSize, 0, 0,
               false, false, false, true, true, false, false, row.getValue("info:description"), null, attributes));
      }
      return columns;
   }

   /**
    * Only with ShowAPICallColumn. The list is loaded from sys_extensionColumns.rsd once and kept.
    * When the script is missing or has no rows, the field stays null, so the lookup repeats on
    * each call.
    */
   ResultColumnList getPseudoColumns() throws Exception {
      if (this.getBooleanProperty("ShowAPICallColumn", false) && this.pseudoColumns == null) {
         SchemaLocator locator = new SchemaLocator(this, null);
         SchemaTable table = locator.locateObject("sys_extensionColumns.rsd");
         if (table != null) {
            List rows = locator.loadSchemaRecords(table);
            if (rows.size() > 0) {
               this.pseudoColumns = buildColumns(rows);
            }
         }
      }

      return this.pseudoColumns;
   }

   ResultColumnList listColumnsInternal(String catalogName, String schemaName, String tableName, boolean includeHidden, boolean includeSecondary) throws SqlException {
      ColumnLookupOptions options = new ColumnLookupOptions();
      options.expandSchemas = false;
      options.includeHidden = includeHidden;
      options.includeSecondary = includeSecondary;

      try {
         return new ResultColumnList(this.listColumnInfo(catalogName, schemaName, tableName, options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Sorting follows the registry's SortProcedures setting (default true). Hidden procedures stay
    * only when includeHidden is true.
    */
   ProcedureCollector listProceduresInternal(String catalogName, String schemaName, String procedureName, boolean includeHidden) throws SqlException {
      ProcedureLookupOptions options = new ProcedureLookupOptions();
      options.expandSchemas = false;
      options.includeHidden = includeHidden;
      options.sort = CosmosDbRegistry.settings.getBoolean(ConnectionProperty.SortProcedures, true);

      try {
         return new ProcedureCollector(this.listProcedureMetadataInternal(catalogName, schemaName, procedureName, options));
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   ColumnSet listProcedureParamsInternal(String catalogName, String schemaName, String procedureName, boolean includeHidden) throws Exception {
      new StringBuffer().append(Messages.format("Executed  procedure parameters schema query: [{0}]", new Object[]{procedureName}));
      ProcedureParameter[] params;

      try {
         params = this.getProcedureColumns(catalogName, schemaName, procedureName);
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }

      return new ColumnSet(params);
   }

   protected String getCacheCatalog() {
      String value = this.getProperty("cachecatalog");
      return StringUtils.isNullOrEmpty(value) ? null : value;
   }

   /**
    * An empty value counts as unset and gives null, and getCacheContext then leaves the schema
    * entry out of the cache provider's properties.
    */
   protected String getCacheSchema() {
      String value = this.getProperty("cacheschema");
      return StringUtils.isNullOrEmpty(value) ? null : value;
   }

   /**
    * Tears down in this order: table refs, session, state, metadata cache refresh, data contexts,
    * profile and registry entry, then the fields. The properties table is replaced by an empty
    * one, so a reopen needs its properties set again. Values memoized elsewhere, such as the user
    * defined views path, the date formats, the table type provider and the identifier quoter,
    * survive the reset.
    */
   void resetConnection() throws Exception {
      this.getTableRef().clear();
      this.sessionManager.close();
      if (this.stateHolder != null) {
         this.stateHolder.clear();
      }

      if (this.metadataExecutor != null && this.metadataExecutor instanceof MetadataCache) {
         ((MetadataCache)this.metadataExecutor).refreshCache();
      }

      if (this.dataContextFactory != null) {
         this.dataContextFactory.closeAll();
      }

      if (this.profileSource != null) {
         this.profileSource.close();
      }

      ConnectionRegistry.unregister(this);
      this.properties = new Hashtable<>();
      this.connected = false;
      this.executor = null;
      this.metadataExecutor = null;
      this.inputConverter = null;
      this.outputConverter = null;
      this.dataContextFactory = null;
      this.connectionFlags = -1;
      this.typeDefaults = null;
      this.catalogName = null;
      this.schemaName = null;
   }

   @Override
   public StatementFactory createStatementFactory() {
      return new DefaultStatementFactory();
   }

   /**
    * An http location is left untouched. The driver's default location folder is created when
    * missing, and if that fails Location becomes empty. The location is stored back, and the
    * folder of the schema path, or of the location, is created only when the location is the
    * default one.
    */
   void validateLocation() throws SqlException {
      String location = this.getLocation();
      if (StringUtils.equalsIgnoreCase("http", StringUtils.getScheme(location))) {
         return;
      }

      boolean isDefaultLocation = false;
      String defaultLocation = StringUtils.normalizePath(CosmosDbDriverInfo.getDriverInfo("DefaultLocation"));
      if (!StringUtils.isNullOrEmpty(location) && location.equals(defaultLocation)) {
         isDefaultLocation = true;
      }

      if (isDefaultLocation && !StringUtils.exists(location)) {
         try {
            StringUtils.createDirectory(defaultLocation);
         } catch (Exception e) {
            location = "";
         }
      }

      this.putProperty("Location", (Object)location);
      String inferredDefaultSchema = this.resolveDefaultSchema();
      boolean useSchemaLocation = this.isOptionEnabled(ConnectionProperty.AllowMultipleSchemas) && inferredDefaultSchema != location;
      if (!StringUtils.isNullOrEmpty(location)) {
         String directory = StringUtils.getDirectory(useSchemaLocation ? inferredDefaultSchema : location);
         if (!StringUtils.exists(directory) && isDefaultLocation) {
            StringUtils.createDirectory(directory);
         }
      }

   }

   void validateUserDefinedViews() throws SqlException {
      String userDefinedViews = this.getUserDefinedViews();
      if (userDefinedViews != null && StringUtils.exists(userDefinedViews) && this.isQueryPassThrough()) {
         throw ExceptionFactory.create("UserDefinedViews", "The User Defined Views is not allowed when QueryPassThrough is true.", new Object[0]);
      }
   }

   /**
    * Provider settings are applied first so every later step sees them, and the locales are set
    * before the checks. The location is settled before the views check, since the default views
    * path derives from it. Runtime settings come before dynamic defaults, which only fill keys
    * still unset, and the token store reads properties after both. Permissions run before
    * initLogging, so a refused log file stops open before it is created; the executor exists
    * before the transport connects; connected is set last.
    */
   private void openInternal() throws Exception {
      this.loadProviderSettings();
      // The system property and the security provider are JVM-wide and remain after this
      // connection closes. Security.addProvider does nothing for a provider already installed
      // under the same name.
      if (this.getBooleanProperty("EnableFIPSCompliance", false)) {
         System.setProperty("org.bouncycastle.fips.approved_only", "true");
         Security.addProvider((Provider)Class.forName("org.bouncycastle.jcajce.provider.BouncyCastleFipsProvider").getConstructor().newInstance());
         new FipsSettings().apply("UseFIPSCompliantAPI=true");
      }

      this.options.setClientLocale(this.getClientLocale());
      this.options.setCulture(this.getCultureLocale());
      this.validateLocation();
      this.validateUserDefinedViews();
      this.loadRuntimeSettings();
      this.loadDynamicProperties();
      if (tokenStoreProvider != null) {
         String settings = this.getProperty("TokenStoreContext");
         if (StringUtils.isNullOrEmpty(settings)) {
            settings = this.resolveTokenStoreSettings();
         }

         this.tokenStore = tokenStoreProvider.openStore(settings);
      } else {
         this.tokenStore = this.buildTokenStore();
      }

      this.sessionManager.open();
      this.dialect = this.createDialect();
      this.initPermissions();
      this.initValueModes();
      this.initLogging();
      this.ensureExecutor();
      // TransportConnectOnOpen defaults to true; when it is false, the transport stays unconnected
      // after open.
      if (this.getBooleanProperty("TransportConnectOnOpen", true)) {
         this.connectTransport();
      }

      // Runs after the executor exists, because listing catalogs and schemas may go through the
      // metadata chain built over it.
      this.resolveCatalogAndSchema();
      this.applyCustomFunctions();
      this.initProfile();
      this.connected = true;
   }

   /**
    * The key is normalizeKey's result stripped of all whitespace. A null value stores nothing but
    * still invalidates the settings cache. The property named by the CatalogProperty or
    * SchemaProperty option is also copied to "catalog" or "schema", with the comparison ignoring
    * case.
    */
   public void putProperty(String name, Object value) {
      String key = StringUtils.replaceAll(StringUtils.normalizeKey(name), "\\s+", "");
      if (value != null) {
         String catalogProperty = this.getOptionString(ConnectionProperty.CatalogProperty);
         String schemaProperty = this.getOptionString(ConnectionProperty.SchemaProperty);
         if (!StringUtils.isNullOrEmpty(catalogProperty) && StringUtils.equalsIgnoreCase(key, catalogProperty)) {
            this.properties.put("catalog", value);
         } else if (!StringUtils.isNullOrEmpty(schemaProperty) && StringUtils.equalsIgnoreCase(key, schemaProperty)) {
            this.properties.put("schema", value);
         }

         // The user and password names are compared as given and case-sensitively. uid or user is
         // stored under "user" and under the name as given, pwd or password likewise under
         // "password", and an empty value for any of them is ignored. Other names, including
         // "User", take the normal path.
         if (!name.equals("uid") && !name.equals("user")) {
            if (!name.equals("pwd") && !name.equals("password")) {
               this.properties.put(key, value);
            } else if (!"".equals(value)) {
               this.properties.put("password", value);
               this.properties.put(name, value);
            }
         } else if (!"".equals(value)) {
            this.properties.put("user", value);
            this.properties.put(name, value);
         }
      }

      // Internal '_' keys do not invalidate the cache, so setting them after open does not force
      // the derived settings to reload.
      if (!key.startsWith("_")) {
         this.settingsCache.invalidate();
      }

   }

   /** Whether a property holds a secret or a password (kept out of logs and cache keys). */
   public boolean isSensitive(String key) {
      return this.isSecretProperty(key) || this.isPasswordProperty(key);
   }

   /**
    * Matched ignoring case against the driver's list of secret property names.
    */
   public boolean isSecretProperty(String key) {
      String[] secretKeys = CosmosDbDriverInfo.getSecretProperties();

      for(int i = 0; i < secretKeys.length; ++i) {
         if (StringUtils.equalsIgnoreCase(key, secretKeys[i])) {
            return true;
         }
      }

      return false;
   }

   public boolean isPasswordProperty(String key) {
      String[] passwordKeys = CosmosDbDriverInfo.getPasswordProperties();

      for(int i = 0; i < passwordKeys.length; ++i) {
         if (StringUtils.equalsIgnoreCase(key, passwordKeys[i])) {
            return true;
         }
      }

      return false;
   }

   public boolean isDeprecatedProperty(String option) {
      String[] properties = CosmosDbDriverInfo.getDeprecatedProperties();

      for(int i = 0; i < properties.length; ++i) {
         if (StringUtils.equalsIgnoreCase(option, properties[i])) {
            return true;
         }
      }

      return false;
   }

   public boolean isReservedProperty(String option) {
      String[] properties = CosmosDbDriverInfo.getReservedProperties();

      for(int i = 0; i < properties.length; ++i) {
         if (StringUtils.equalsIgnoreCase(option, properties[i])) {
            return true;
         }
      }

      return false;
   }

   /**
    * Logfile, Verbosity, schemacacheduration and Other always count as cache-key properties. Other
    * names count only when listed in the CacheKeyProperties option. Flag 512 of
    * ConnectionStringBuilder leaves these properties out.
    */
   public boolean isCacheKeyProperty(String option) {
      if (!StringUtils.equalsIgnoreCase("Logfile", option) && !StringUtils.equalsIgnoreCase("Verbosity", option) && !StringUtils.equalsIgnoreCase("schemacacheduration", option) && !StringUtils.equalsIgnoreCase("Other", option)) {
         String[] properties = this.getOptionArray(ConnectionProperty.CacheKeyProperties);

         for(int i = 0; properties != null && i < properties.length; ++i) {
            if (StringUtils.equalsIgnoreCase(option, properties[i])) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   public boolean isRtkProperty(String option) {
      return StringUtils.equalsIgnoreCase("rtk", option) || StringUtils.equalsIgnoreCase("oemkey", option);
   }

   public boolean isUnderscoreKey(String option) {
      return option != null && option.length() >= 1 && option.charAt(0) == '_';
   }

   /**
    * True only when OEMKey is set and the application-name property names one of the four
    * applications listed, compared ignoring case.
    */
   public boolean isCloudApp() {
      String oemkey = this.getProperty("OEMKey");
      boolean isCloudApp = false;
      if (!StringUtils.isNullOrEmpty(oemkey)) {
         String app = this.getProperty("CDataApp");
         if (StringUtils.equalsIgnoreCase("CloudHub", app) || StringUtils.equalsIgnoreCase("DataSync", app) || StringUtils.equalsIgnoreCase("ArcESB", app) || StringUtils.equalsIgnoreCase("APIServer", app)) {
            isCloudApp = true;
         }
      }

      return isCloudApp;
   }

   /**
    * Returns 0 when the type is one of the provider's table types (any case) and 1 otherwise. View
    * types and unknown types therefore both take the view path in listTableMetadataFiltered.
    */
   public int getTypeIndex(String tableType) {
      String[] tableTypes = this.getTableTypeProvider().getTableTypes();

      for(int i = 0; i < tableTypes.length; ++i) {
         if (StringUtils.equalsIgnoreCase(tableTypes[i], tableType)) {
            return 0;
         }
      }

      return 1;
   }

   /**
    * The ClusterManager option must name a class. Each one-argument constructor is tried with this
    * connection, and the loop does not stop at the first success, so the last one that succeeds
    * wins. Failures are swallowed, which leaves the field null to be retried on the next call.
    */
   public ClusterManager getClusterManager() {
      if (this.clusterManager == null) {
         for(Constructor constructor : ((Class)this.getOptionRaw(ConnectionProperty.ClusterManager)).getConstructors()) {
            if (constructor.getParameterTypes().length == 1) {
               try {
                  this.clusterManager = (ClusterManager)constructor.newInstance(this);
               } catch (Exception e) {
               }
            }
         }
      }

      return this.clusterManager;
   }

   /**
    * Applies only to providers with a single catalog (or schema) whose catalog (or schema)
    * property is unset: the first listed entry becomes the property. Before connected is set, and
    * unless direct metadata is on, listCatalogs answers locally with getCatalogName's fallback, so
    * that fallback is what gets stored. The resolved names are then cached with resolveDefault
    * true.
    */
   private void resolveCatalogAndSchema() throws Exception {
      if (this.getProperty("catalog") == null && !this.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false)) {
         CatalogMetadata[] catalogs = this.listCatalogs();
         if (catalogs != null && catalogs.length > 0) {
            this.putProperty("catalog", (Object)catalogs[0].getName());
         }
      }

      if (this.getProperty("schema") == null && !this.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false)) {
         SchemaMetadata[] schemas = this.listSchemas(this.getCatalogName());
         if (schemas != null && schemas.length > 0) {
            this.putProperty("schema", (Object)schemas[0].getSchema());
         }
      }

      this.catalogName = this.resolveCatalogName(true);
      this.schemaName = this.resolveSchemaName(true);
   }

   /**
    * Rebuilds the writer from the log file setting. With a LogListener but no file, a sink-event
    * target named after the session id is used, and the stored verbosity is raised to at least 3.
    * Any failure is swallowed and leaves no file writer; getLogWriter may then fall back to the
    * LogSink.
    */
   private void initLogging() {
      try {
         this.logWriter = null;
         String logfile = this.getLogFile();
         String logmodules = this.getLogModules();
         int verbosity = this.getVerbosity();
         if (StringUtils.isNullOrEmpty(logfile) && this.logListener != null) {
            logfile = "SINKEVENT://" + this.getSessionId();
         }

         if (logfile != null && logfile.length() > 0) {
            if (this.logListener != null) {
               this.putProperty("logfile", (Object)logfile);
               int minVerbosity = StringUtils.parseInt(this.getProperty("Verbosity"), 3);
               if (minVerbosity < 3) {
                  minVerbosity = 3;
               }

               this.putProperty("verbosity", (Object)StringUtils.intToString(minVerbosity));
            }

            LogManager logManager = LogManager.create(logfile, verbosity, this.getMaxLogFileSize(), this.getMaxLogFileCount());
            logManager.setProductName("CosmosDB");
            if (this.logListener != null) {
               logManager.setListener(this.logListener);
            }

            logManager.setModules(logmodules);
            String logPrefix = this.getProperty("LogPrefix");
            if (!StringUtils.isNullOrEmpty(logPrefix)) {
               logManager.setPrefix(logPrefix);
            }

            String path = logManager.getPath();
            this.logWriter = new FileLogSink(path, verbosity);
         }

         // Stores the effective target back in Logfile, for example the sink-event name, so later
         // reads of the property see it.
         if (!logfile.equals(this.getProperty("Logfile"))) {
            this.putProperty("Logfile", (Object)logfile);
         }
      } catch (Exception e) {
      }

   }

   /**
    * Returns Location when set, else the process's working folder in canonical form. readLogFile
    * resolves relative log paths against it.
    */
   private String getBaseDirectory() throws Exception {
      String location = this.getLocation();
      if (!StringUtils.isNullOrEmpty(location)) {
         return location;
      } else {
         return new File(".").getCanonicalPath();
      }
   }

   /**
    * An empty ClientCulture is treated as "Current".
    */
   private Locale getClientLocale() throws SqlException {
      String clientCultureValue = this.getProperty("ClientCulture");
      if (StringUtils.isNullOrEmpty(clientCultureValue)) {
         String invariantCulture = "Invariant";
         clientCultureValue = "Current";
      }

      return ValueConverter.parseClientLocale(clientCultureValue);
   }

   /**
    * Uses the culture property, else the CultureName option.
    */
   private Locale getCultureLocale() throws SqlException {
      String cultureValue = this.getProperty("culture");
      if (StringUtils.isNullOrEmpty(cultureValue)) {
         cultureValue = this.getOptionString(ConnectionProperty.CultureName);
      }

      return ValueConverter.parseCulture(cultureValue);
   }

   private String getMaxLogFileSize() {
      return this.getProperty("maxlogfilesize");
   }

   private int getMaxLogFileCount() {
      return this.getIntProperty("maxlogfilecount", -1);
   }

   /**
    * When runtimesettings is set, the file must exist. Its text is trimmed, and each line becomes
    * one name=value pair: "A=1\r\nB=2\n" becomes "A=1;B=2". An empty or all-whitespace file gives
    * an empty string to parse.
    */
   private void loadRuntimeSettings() throws Exception {
      String runtimeSettingsFile = (String)this.properties.get("runtimesettings");
      if (runtimeSettingsFile != null && runtimeSettingsFile.length() > 0) {
         if (!new File(runtimeSettingsFile).exists()) {
            throw ExceptionFactory.create("ConnectionException", "Loading runtime settings failed. The file specified does not exist. File: {0}.", new Object[]{runtimeSettingsFile});
         }

         String contents = StringUtils.readFile(runtimeSettingsFile);
         int startIndex;
         for(startIndex = 0; startIndex < contents.length() && Character.isWhitespace(contents.charAt(startIndex)); ++startIndex) {
         }

         int endIndex;
         for(endIndex = contents.length() - 1; endIndex > startIndex && Character.isWhitespace(contents.charAt(endIndex)); --endIndex) {
         }

         Hashtable table = ColumnCatalog.parseSettings(contents.substring(startIndex, endIndex + 1).replaceAll("\r\n", "\n").replaceAll("\n", ";"));
         Enumeration e = table.keys();

         while(e.hasMoreElements()) {
            String key = (String)e.nextElement();
            this.putProperty(key, (Object)(String)table.get(key));
         }
      }
   }

   /**
    * Runs only when HasDynamicProperty is on. Each property listed in sys_connect.rsd gets its
    * default value (or "") under its lowercase, whitespace-free name, unless that key is already
    * set, so explicit values win. The values go into the table directly, bypassing putProperty's
    * aliases, and the cache is invalidated once at the end.
    */
   private void loadDynamicProperties() throws Exception {
      if (!this.getOptionBoolean(ConnectionProperty.HasDynamicProperty, false)) {
         return;
      }

      for(ResultRow row : this.listConnectProperties()) {
         String name = row.getValue("info:name");
         if (name != null) {
            String propName = StringUtils.replaceAll(name.toLowerCase(), "\\s+", "");
            if (!this.properties.containsKey(propName)) {
               String defaultValue = row.getValue("info:default");
               this.properties.put(propName, defaultValue == null ? "" : defaultValue);
            }
         }
      }

      this.settingsCache.invalidate();
   }

   /**
    * A SqlException while reading the script gives an empty list, and SUMMARY rows are dropped.
    */
   List<ResultRow> listConnectProperties() throws Exception {
      new ArrayList<>();
      List tableRows;

      try {
         tableRows = new ScriptedSchemaMetadata(this, null).readScript("sys_connect.rsd", true);
      } catch (SqlException e) {
         tableRows = null;
      }

      List<ResultRow> properties = new ArrayList<>();
      if (tableRows != null) {
         for(ResultRow row : (List<ResultRow>)tableRows) {
            if (!StringUtils.equalsIgnoreCase("SUMMARY", row.getValue("info:type"))) {
               properties.add(row);
            }
         }
      }

      return properties;
   }

   /**
    * Builds the executor when needed and connects it, logging the time taken at verbosity 4. A
    * failure is logged at verbosity 0 together with the exception and rethrown, with
    * non-SqlExceptions wrapped under an empty code.
    */
   private void connectTransport() throws SqlException {
      StringBuffer message = new StringBuffer();
      message.append("Executed connect: ");
      long start = System.currentTimeMillis();

      try {
         if (this.executor == null) {
            this.executor = this.createDefaultExecutor();
         }

         this.executor.connect();
      } catch (Exception e) {
         message.append(" Error: " + StringUtils.getErrorMessage(e));
         this.log(message.toString(), 0, "INFO", "Connec");
         this.logException(e, 0);
         if (e instanceof SqlException) {
            throw (SqlException)e;
         } else {
            throw new SqlException("", ByteIoException.messageOf(e), e);
         }
      }

      long end = System.currentTimeMillis();
      message.append("Success: (" + (end - start) + " ms)");
      this.log(message.toString(), 4, "INFO", "Connec");
   }

   /**
    * A failed disconnect is logged and swallowed, so close still goes on to reset the connection.
    */
   private void disconnectTransport() throws Exception {
      StringBuffer message = new StringBuffer();
      message.append("Executed sys_disconnect: ");
      long start = System.currentTimeMillis();

      try {
         this.getExecutor().disconnect();
      } catch (Exception e) {
         message.append(" Error: " + StringUtils.getErrorMessage(e));
         this.log(message.toString(), 0, "INFO", "Connec");
         this.logException(e, 0);
         return;
      }

      long end = System.currentTimeMillis();
      message.append("Success: (" + (end - start) + " ms)");
      this.log(message.toString(), 4, "INFO", "Connec");
   }

   /**
    * Custom functions stay off unless allowcustomfunctions is true.
    */
   private void applyCustomFunctions() throws SqlException {
      this.functionRegistry.setAllowCustomFunctions(this.getBooleanProperty("allowcustomfunctions", false));
   }

   /**
    * Same lazy creation as getExecutor: a failure is only logged, leaving the executor null for
    * connectTransport or a later getExecutor to try again.
    */
   private void ensureExecutor() {
      if (this.executor == null) {
         try {
            this.executor = this.createDefaultExecutor();
         } catch (Exception e) {
            this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
         }
      }

   }

   /**
    * The options' dialect class comes first; a creation failure is logged and skipped. Next comes
    * a DialectSupport object in the Dialect option, or a String naming the one dialect recognized
    * here, which selects the parser registry's default. Otherwise the evaluator default is used.
    */
   private DialectSupport createDialect() {
      DialectSupport dialect = null;

      try {
         Class dialectClass = this.getOptions().getDialectClass();
         if (dialectClass != null) {
            dialect = (DialectSupport)dialectClass.newInstance();
         }
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      if (dialect == null) {
         Object value = this.getOptionRaw(ConnectionProperty.Dialect);
         if (value instanceof DialectSupport) {
            dialect = (DialectSupport)value;
         } else if (value instanceof String && StringUtils.equalsIgnoreCase("MySQL", (String)value)) {
            dialect = ParserRegistry.defaultFactory();
         }
      }

      if (dialect == null) {
         dialect = QueryEvaluatorDefaults.getDefaultFactory();
      }

      return dialect;
   }

   /**
    * Runs from the constructor, before any LogSink or log file is set, so the failure log calls
    * here find no writer and write nothing. Each extension has its own try block, so one failing
    * class leaves the others in place. Objects that accept a connection are given this one.
    */
   private void initExtensions() {
      this.extensions = new ExtensionHolder();

      try {
         Class extensionClass = (Class)this.getOptionRaw(ConnectionProperty.DataTypeExtensionClass);
         ColumnAccessor accessor = extensionClass == null ? null : (ColumnAccessor)extensionClass.newInstance();
         if (accessor != null) {
            this.applyConnectionAware(accessor);
         }

         this.extensions.columnAccessor = accessor;
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      try {
         Class extensionClass = (Class)this.getOptionRaw(ConnectionProperty.ProviderOptionsExtensionClass);
         ProviderOptionsHandler optionsHandler = extensionClass == null ? null : (ProviderOptionsHandler)extensionClass.newInstance();
         if (optionsHandler != null) {
            this.applyConnectionAware(optionsHandler);
            optionsHandler.initialize();
         }

         // Once this is set, getOptionValue answers through the handler, so the extension classes
         // read below come from it rather than from the registry.
         this.extensions.providerOptions = optionsHandler;
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      try {
         Class extensionClass = (Class)this.getOptionRaw(ConnectionProperty.FunctionResolverExtension);
         FunctionResolver resolver = extensionClass == null ? null : (FunctionResolver)extensionClass.newInstance();
         this.applyConnectionAware(resolver);
         this.extensions.functionResolver = resolver;
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      try {
         Object obj = this.getOptionRaw(ConnectionProperty.ExternalBulkInfoColumns);
         if (obj instanceof Class) {
            Class extensionClass = (Class)obj;
            ColumnSource source = extensionClass == null ? null : (ColumnSource)extensionClass.newInstance();
            this.applyConnectionAware(source);
            this.extensions.columnSource = source;
         }
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      try {
         Object obj = this.getOptionRaw(ConnectionProperty.CustomizedCapabilities);
         if (obj instanceof Class) {
            Class extensionClass = (Class)obj;
            CapabilityProvider provider = extensionClass == null ? null : (CapabilityProvider)extensionClass.newInstance();
            this.applyConnectionAware(provider);
            this.extensions.capabilityProvider = provider;
         }
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

      try {
         Class extensionClass = (Class)this.getOptionRaw(ConnectionProperty.CustomizedTableTypeExtension);
         TableTypeProvider typeProvider = extensionClass == null ? null : (TableTypeProvider)extensionClass.newInstance();
         if (typeProvider != null) {
            this.applyConnectionAware(typeProvider);
         }

         this.extensions.tableTypeProvider = typeProvider;
      } catch (Exception e) {
         this.log(StringUtils.getErrorMessage(e), 1, "INFO", "Connec");
      }

   }

   /**
    * Parsed once at open; without either property, the defaults stay.
    */
   private void initValueModes() throws Exception {
      if (this.properties.containsKey("emptyvaluemode")) {
         this.emptyValueMode = ValueMode.parseEmptyMode((String)this.properties.get("emptyvaluemode"));
      }

      if (this.properties.containsKey("nullvaluemode")) {
         this.nullValueMode = ValueMode.parseNullMode((String)this.properties.get("nullvaluemode"));
      }

   }

   /**
    * A profile or location ending in .APIP, in any case, gives an ApiProfile. An existing profile
    * source is kept.
    */
   private void initProfile() {
      if (this.profileSource == null) {
         String profile = this.getProperty("profile");
         if (StringUtils.endsWith(profile, ".APIP", true)) {
            this.profileSource = new ApiProfile(profile);
         } else {
            String location = this.getLocation();
            if (StringUtils.endsWith(location, ".APIP", true)) {
               this.profileSource = new ApiProfile(location);
            }
         }
      }

   }

   /**
    * Starts from -1, every bit granted. Each comma-separated entry sets its bit, or clears it with
    * a leading '-' (char 45), applied left to right, so "-N,N" ends with N granted. Names that
    * parse to 0 change nothing. Afterwards, a log file whose target type is not 2 needs bit 1024,
    * or open fails.
    */
   private void initPermissions() throws Exception {
      String permissions = this.getProperty("ProviderPermissions");
      int flags = -1;
      if (!StringUtils.isNullOrEmpty(permissions)) {
         Tokenizer tokenizer = new Tokenizer(permissions);
         tokenizer.setSeparator(',');
         tokenizer.setTrimTokens(true);

         TokenValue token;
         while((token = tokenizer.next()) != null) {
            String permission = StringUtils.normalizeKey(token.text);
            boolean granted = true;
            if (permission.indexOf(45) == 0) {
               granted = false;
               permission = permission.substring(1);
            }

            int flag = ColumnCatalog.parseFlag(permission, 0);
            if (granted) {
               flags |= flag;
            } else {
               flags &= ~flag;
            }
         }
      }

      this.connectionFlags = flags;
      String logFile = this.getLogFile();
      if ((this.connectionFlags & 1024) != 0 || StringUtils.isNullOrEmpty(logFile) || LogManager.getTargetType(logFile) == 2) {
         return;
      }

      throw ExceptionFactory.create("CDataConnection", "The provider does not allow the \"{0}\" operation.", new Object[]{"Write to logfile"});
   }

   private boolean isCacheKey(String option) {
      boolean isCacheKey = false;
      String cacheKeyProperties = this.getOptionString(ConnectionProperty.CacheKeyProperties);
      if (!StringUtils.isNullOrEmpty(cacheKeyProperties)) {
         if (cacheKeyProperties.indexOf(option.toLowerCase()) != -1) {
            isCacheKey = true;
         }
      } else if (!isKnownKey(option)) {
         isCacheKey = true;
      }

      return isCacheKey;
   }

   /**
    * Reads the property named by the CatalogProperty option, else catalog. With resolveDefault
    * false, an unset value falls back to DefaultCatalog or a fixed name; with true, it becomes "".
    * UpperCaseIdentifiers upper-cases the result.
    */
   private String resolveCatalogName(boolean resolveDefault) {
      String catalogProperty = this.getOptionString(ConnectionProperty.CatalogProperty);
      String value;
      if (StringUtils.isNullOrEmpty(catalogProperty)) {
         value = this.getProperty("catalog");
      } else {
         value = this.getProperty(catalogProperty);
      }

      if (!resolveDefault && value == null) {
         String defaultCatalog = this.getOptionString(ConnectionProperty.DefaultCatalog);
         if (!StringUtils.isNullOrEmpty(defaultCatalog)) {
            value = defaultCatalog;
         } else {
            value = "CData";
         }
      }

      if (StringUtils.isNullOrEmpty(value)) {
         value = "";
      }

      if (this.isUpperCaseIdentifiers()) {
         value = value.toUpperCase();
      }

      return value;
   }

   /**
    * The schema from resolveSchemaOption comes first, else the property named by the registry's
    * SchemaProperty setting, else schema. With resolveDefault false, a null becomes CosmosDB,
    * while an empty value is returned as it is. UpperCaseIdentifiers upper-cases the result.
    */
   private String resolveSchemaName(boolean resolveDefault) {
      String schema = this.resolveSchemaOption();
      if (schema == null || schema.length() <= 0) {
         String property = CosmosDbRegistry.settings.getText(ConnectionProperty.SchemaProperty);
         if (StringUtils.isNullOrEmpty(property)) {
            schema = this.getProperty("schema");
         } else {
            schema = this.getProperty(property);
         }
      }

      if (!resolveDefault && schema == null) {
         schema = "CosmosDB";
      }

      if (this.isUpperCaseIdentifiers()) {
         schema = StringUtils.toUpper(schema);
      }

      return schema;
   }

   /**
    * Joins the columns of all tables into one list. A second column with the same name or label
    * throws "already exists", so combining works only when names are unique across tables.
    */
   private ResultColumnList combineColumns(Hashtable<String, ResultColumnList> tables) throws SqlException {
      ResultColumnList combined = new ResultColumnList();
      Enumeration<String> e = tables.keys();

      while(e.hasMoreElements()) {
         ResultColumnList columns = tables.get(e.nextElement().toString());

         for(int i = 0; i < columns.size(); ++i) {
            ColumnInfo2 col = columns.get(i);
            if (combined.hasColumn(col.getColumnName(), col.getColumnLabel())) {
               throw new ByteIoException(ExceptionFactory.formatMessage("The column name [{0}] already exists.", new Object[]{col.getColumnName()}));
            }

            combined.add(col);
         }
      }

      return combined;
   }

   /**
    * Derives a derived table's columns from its select list. A function column replaces the result
    * with its table's full column list, or with all tables combined when the key is unknown. A
    * subquery column becomes one typed column named by its alias. A plain column is looked up by
    * name and alias in its table's list, after the statement resolves its alias and column.
    */
   private ResultColumnList buildResultColumns(JoinVisitable relation, Hashtable<String, ResultColumnList> tables) throws Exception {
      ResultColumnList result = new ResultColumnList();

      for(Column column : relation.getColumns()) {
         if (column instanceof SqlFunction) {
            TableRef2 table = column.getTable();
            if (table == null) {
               String key = relation.getTable().getAlias().toLowerCase();
               if (!tables.containsKey(key)) {
                  result = this.combineColumns(tables);
                  continue;
               }

               result = tables.get(key);
               continue;
            }

            if (tables.containsKey(table.getAlias().toLowerCase())) {
               result = tables.get(table.getAlias().toLowerCase());
            }
            continue;
         }

         if (column instanceof SqlSubquery) {
            ColumnTypeInfo typeInfo = this.getAccessFactory().forColumn(column).evaluateType(new EvalContext(this, null, null, null));
            result.add(new ColumnInfo2(0, null, null, null, column.getAlias(), typeInfo.dataType, 0, typeInfo.columnSize, typeInfo.precision, typeInfo.scale, false, false, false, false, false, false, false, null, null, null));
            continue;
         }

         TableRef2 table = column.getTable();
         if (table == null) {
            String key = relation.getTable() == null ? null : relation.getTable().getAlias().toLowerCase();
            if (key != null && tables.containsKey(key)) {
               ResultColumnList tableColumns = tables.get(key);
               if (tableColumns.hasColumn(column.getColumnName(), column.getAlias())) {
                  result.add(tableColumns.tryFindColumn(column.getColumnName(), column.getAlias()));
               }
            }
            continue;
         }

         String key = relation.resolveAlias(table.getAlias()).toLowerCase();
         if (tables.containsKey(key)) {
            ResultColumnList tableColumns = tables.get(key);
            if (tableColumns.hasColumn(relation.resolveColumn(table.getTableName(), column.getColumnName()).getColumnName(), column.getAlias())) {
               result.add(tableColumns.tryFindColumn(relation.resolveColumn(table.getTableName(), column.getColumnName()).getColumnName(), column.getAlias()));
            }
         }
      }

      return result;
   }

   /**
    * Visits, in order, both sides of a composed query, the derived tables, the joins, the FROM
    * tables and the main table. When a statement has several FROM tables or any join, the columns
    * are copied through copyResultColumns, renumbered from 0 and marked read-only.
    */
   private void collectColumns(JoinVisitable relation, Hashtable<String, ResultColumnList> fields) throws Exception {
      if (relation instanceof ComposedQuery) {
         ComposedQuery composed = (ComposedQuery)relation;
         this.collectColumns(composed.getLeft(), fields);
         this.collectColumns(composed.getRight(), fields);
      }

      if (relation.getDerivedTables() != null) {
         for(TableRef2 table : relation.getDerivedTables()) {
            if (table.getSubquery() != null) {
               this.collectColumns(table.getSubquery(), fields);
               // Derived tables are put unconditionally, replacing any entry under the same alias.
               // collectColumn adds a named table only when its alias is new.
               fields.put(table.getAlias().toLowerCase(), this.buildResultColumns(table.getSubquery(), fields));
            }
         }
      }

      boolean copyColumns = false;
      ColumnList joins = null;
      ColumnList fromTables = null;
      if (relation instanceof Clause) {
         joins = ((Clause)relation).getJoins();
         if (relation instanceof QueryBuilder) {
            fromTables = ((QueryBuilder)relation).getFromTables();
         }
      }

      if (fromTables != null && fromTables.size() > 1 || joins != null && joins.size() > 0) {
         copyColumns = true;
      }

      if (joins != null) {
         for(JoinItem item : (ColumnList<JoinItem>)joins) {
            if (item.getTable() != null) {
               this.collectColumn(item.getTable(), fields, copyColumns);
            }
         }
      }

      if (fromTables != null) {
         for(TableRef2 table : (ColumnList<TableRef2>)fromTables) {
            this.collectColumn(table, fields, copyColumns);
         }
      }

      if (relation.getTable() != null) {
         this.collectColumn(relation.getTable(), fields, copyColumns);
      }

   }

   /**
    * A subquery table is expanded and stored under its alias. A nested table is followed and ends
    * the visit, and a joined table is followed as well. A named table without a table function
    * gets its columns once per alias, filtered by the PseudoColumns property, with API columns
    * appended when ShowAPICallColumn is on.
    */
   private void collectColumn(TableRef2 table, Hashtable<String, ResultColumnList> fields, boolean copyColumns) throws Exception {
      if (table.getSubquery() != null) {
         this.collectColumns(table.getSubquery(), fields);
         fields.put(table.getAlias().toLowerCase(), this.buildResultColumns(table.getSubquery(), fields));
      }

      if (table.getNestedTable() != null) {
         TableRef2 nested = table.getNestedTable();
         if (nested != null) {
            this.collectColumn(nested, fields, copyColumns);
         }

         return;
      }

      if (table.getJoin() != null) {
         TableRef2 joined = table.getJoin().getTable();
         if (joined != null) {
            this.collectColumn(joined, fields, copyColumns);
         }
      }

      if (table.getTableFunction() == null && !StringUtils.isNullOrEmpty(table.getTableName())) {
         String key = table.getAlias().toLowerCase();
         if (!fields.containsKey(key)) {
            String pseudoColumns = this.getProperty("PseudoColumns");
            ColumnLookupOptions options = new ColumnLookupOptions();
            options.expandSchemas = true;
            options.includeHidden = false;
            options.includeSecondary = true;
            if (this.getBooleanProperty("ShowAPICallColumn", false)) {
               options.appendApiColumns = true;
            }

            ResultColumnList columns = new ResultColumnList(this.listColumnInfo(table.getCatalog(), table.getSchema(), table.getTableName(), options)).filterColumns(table.getTableName(), false, pseudoColumns);
            if (copyColumns) {
               columns = copyResultColumns(columns);
            }

            fields.put(key, columns);
         }
      }
   }

   private void applyConnectionAware(Object value) {
      if (value instanceof ConnectionSetter) {
         ((ConnectionSetter)value).setConnection(this);
      }

   }

   TableMetadata[] listTableMetadata(String catalogName, String schemaName, String tableName, TableOptions options) throws Exception {
      return this.listTableMetadataFiltered(catalogName, schemaName, tableName, this.getTableTypeProvider().getTableTypes(), options);
   }

   /**
    * Splits the requested types into two groups by QueryFullMetadata. Types in the full group are
    * read in one call for every scope and filtered here by any name of nonzero kind. Other types
    * are asked per scope: a name of kind 1 is sent down as a value, and kinds 2, 3, 4 and 6 filter
    * afterwards. Hidden entries are dropped unless canWrite is set, and canSelect sorts.
    */
   TableMetadata[] listTableMetadataFiltered(String catalogName, String schemaName, String tableName, String[] filters, TableOptions options) throws Exception {
      MetadataReader source = this.getMetadataChain();
      QualifiedName2 catalogNameRef = QualifiedName2.parseTokenized(catalogName, "CatalogName", options.canUpdate);
      QualifiedName2 schemaNameRef = QualifiedName2.parseTokenized(schemaName, "SchemaName", options.canUpdate);
      QualifiedName2 tableNameRef = QualifiedName2.parseTokenized(tableName, "TableName", options.canUpdate);
      // The option is cast to String[]. indexOfValue treats a null array as not found, so an unset
      // option puts every type in the per-scope group.
      String[] queryFullMetadata = (String[])this.getOptionValue(ConnectionProperty.QueryFullMetadata);
      boolean queryFullTables = indexOfValue(queryFullMetadata, "Tables") > -1;
      boolean queryFullViews = indexOfValue(queryFullMetadata, "Views") > -1;
      List<String> metaTypes = new ArrayList<>();
      List<String> wildcardTypes = new ArrayList<>();
      if (filters == null) {
         TableTypeProvider typeProvider = this.getTableTypeProvider();
         if (queryFullTables) {
            StringUtils.addAll(metaTypes, typeProvider.getTableTypes());
         } else {
            StringUtils.addAll(wildcardTypes, typeProvider.getTableTypes());
         }

         if (queryFullViews) {
            StringUtils.addAll(metaTypes, typeProvider.getViewTypes());
         } else {
            StringUtils.addAll(wildcardTypes, typeProvider.getViewTypes());
         }
      } else {
         // Each filter type is placed by getTypeIndex: table types follow the Tables entry of
         // QueryFullMetadata, and anything else follows the Views entry.
         for(int i = 0; i < filters.length; ++i) {
            String type = filters[i];
            int typeIndex = this.getTypeIndex(type);
            if (typeIndex == 0) {
               if (queryFullTables) {
                  metaTypes.add(type);
               } else {
                  wildcardTypes.add(type);
               }
            } else if (typeIndex == 1) {
               if (queryFullViews) {
                  metaTypes.add(type);
               } else {
                  wildcardTypes.add(type);
               }
            }
         }
      }

      TableCollector tables = new TableCollector();
      List<QualifiedName2> remainingFilters = new ArrayList<>();
      if (metaTypes.size() > 0) {
         tables.addAll(source.listTables(null, null, null, metaTypes.toArray(new String[metaTypes.size()])));
         if (catalogNameRef.kind != 0) {
            remainingFilters.add(catalogNameRef);
         }

         if (schemaNameRef.kind != 0) {
            remainingFilters.add(schemaNameRef);
         }

         if (tableNameRef.kind != 0) {
            remainingFilters.add(tableNameRef);
         }

         if (remainingFilters.size() > 0) {
            tables.applyFilters(remainingFilters);
         }
      }

      if (wildcardTypes.size() > 0) {
         remainingFilters.clear();
         String catalog = catalogNameRef.kind == 1 ? catalogNameRef.rawText : null;
         String schema = schemaNameRef.kind == 1 ? schemaNameRef.rawText : null;
         String table = null;
         // The table name is sent down only when the registry says the source supports exact table
         // filtering. Otherwise the source lists the whole scope and the name is applied here.
         // Example: a kind-1 name Orders without that support reads every table of the scope, then
         // keeps Orders.
         if (CosmosDbRegistry.settings.getBoolean(ConnectionProperty.SupportsMetadataTableExactFilter, false)) {
            table = tableNameRef.kind == 1 ? tableNameRef.rawText : null;
         }

         String[] types = wildcardTypes.toArray(new String[wildcardTypes.size()]);
         // canRead asks once per schema that resolveSchemas yields, which can mean one source call
         // per catalog and schema pair.
         if (options.canRead) {
            for(SchemaMetadata sm : this.resolveSchemas(catalog, schema)) {
               tables.addAll(source.listTables(sm.getCatalog(), sm.getSchema(), table, types));
            }
         } else {
            tables.addAll(source.listTables(catalog, schema, table, types));
         }

         if (isFilterKind(catalogNameRef)) {
            remainingFilters.add(catalogNameRef);
         }

         if (isFilterKind(schemaNameRef)) {
            remainingFilters.add(schemaNameRef);
         }

         if (table == null) {
            remainingFilters.add(tableNameRef);
         }

         if (remainingFilters.size() > 0) {
            tables.applyFilters(remainingFilters);
         }
      }

      if (!options.canWrite) {
         remainingFilters.clear();
         remainingFilters.add(new QualifiedName2(1001, null, null, "TableName"));
         tables.applyFilters(remainingFilters);
      }

      if (options.canSelect) {
         tables.sort();
      }

      return tables.toArray();
   }

   TableMetadata[] listViewMetadata(String catalogName, String schemaName, String tableName, TableOptions options) throws Exception {
      return this.listTableMetadataFiltered(catalogName, schemaName, tableName, this.getTableTypeProvider().getViewTypes(), options);
   }

   /**
    * System tables (sys_ prefix in any case, and known to SqlTypes) are read from a
    * SystemTableExecutor without name filters. Otherwise, QueryFullMetadata Columns reads all
    * columns in one call and filters them here; else exact names go down, and a null table name
    * with expandSchemas lists every table and view and asks for each one. A named table with no
    * columns throws.
    */
   ColumnInfo2[] listColumnInfo(String catalogName, String schemaName, String tableName, ColumnLookupOptions options) throws Exception {
      MetadataReader executor;
      if (StringUtils.startsWith(tableName, "sys_", true) && SqlTypes.isSystemTable(tableName)) {
         executor = new SystemTableExecutor(this);
      } else {
         executor = this.getMetadataChain();
      }

      QualifiedName2 catalogNameRef = QualifiedName2.parseTokenized(catalogName, "CatalogName", options.exactMatch);
      QualifiedName2 schemaNameRef = QualifiedName2.parseTokenized(schemaName, "SchemaName", options.exactMatch);
      QualifiedName2 tableNameRef = QualifiedName2.parseTokenized(tableName, "TableName", options.exactMatch);
      ResultColumnList columns = new ResultColumnList();
      List<QualifiedName2> remainingFilters = new ArrayList<>();
      if (executor instanceof SystemTableExecutor) {
         columns.addAll(executor.listColumns(catalogNameRef.rawText, schemaNameRef.rawText, tableNameRef.rawText));
      } else if (indexOfValue((String[])this.getOptionValue(ConnectionProperty.QueryFullMetadata), "Columns") > -1) {
         columns.addAll(executor.listColumns(catalogNameRef.rawText, schemaNameRef.rawText, tableNameRef.rawText));
         if (catalogNameRef.kind != 0) {
            remainingFilters.add(catalogNameRef);
         }

         if (schemaNameRef.kind != 0) {
            remainingFilters.add(schemaNameRef);
         }

         if (tableNameRef.kind != 0) {
            remainingFilters.add(tableNameRef);
         }
      } else {
         String catalog = catalogNameRef.kind == 1 ? catalogNameRef.rawText : null;
         String schema = schemaNameRef.kind == 1 ? schemaNameRef.rawText : null;
         String table = tableNameRef.kind == 1 ? tableNameRef.rawText : null;
         if (table == null && options.expandSchemas && this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true)) {
            TableOptions tableOptions = new TableOptions();
            tableOptions.canRead = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
            tableOptions.canWrite = options.includeHidden;
            tableOptions.canSelect = false;
            TableMetadata[] tables = this.listTableMetadata(catalog, schema, table, tableOptions);
            TableMetadata[] views = this.listViewMetadata(catalog, schema, table, tableOptions);
            int tableCount = tables == null ? 0 : tables.length;
            int totalCount = tableCount + (views == null ? 0 : views.length);

            for(int i = 0; i < totalCount; ++i) {
               TableMetadata tm = i < tableCount ? tables[i] : views[i - tableCount];
               columns.addAll(executor.listColumns(tm.getCatalog(), tm.getSchema(), tm.getTableName()));
            }
         } else {
            columns.addAll(executor.listColumns(catalog, schema, table));
         }

         if (isFilterKind(catalogNameRef)) {
            remainingFilters.add(catalogNameRef);
         }

         if (isFilterKind(schemaNameRef)) {
            remainingFilters.add(schemaNameRef);
         }

         if (isFilterKind(tableNameRef)) {
            remainingFilters.add(tableNameRef);
         }
      }

      // Filters 1001 and 1002 drop hidden and secondary columns; they run together with the name
      // filters in columns.filter.
      if (!options.includeHidden) {
         remainingFilters.add(new QualifiedName2(1001, null, null, "TableName"));
      }

      if (!options.includeSecondary) {
         remainingFilters.add(new QualifiedName2(1002, null, null, "TableName"));
      }

      columns.filter(remainingFilters);
      // API pseudo columns are copied onto the last column's catalog, schema and table, with
      // ordinals continuing from that column's ordinal. A pseudo column without a table name is
      // added to any table.
      if (!(executor instanceof SystemTableExecutor) && options.appendApiColumns && columns.size() > 0) {
         ResultColumnList pseudoColumns = this.getPseudoColumns();
         if (pseudoColumns != null) {
            ColumnInfo2 lastColumn = columns.get(columns.size() - 1);
            int ordinalPosition = lastColumn.getOrdinal();

            for(int i = 0; i < pseudoColumns.size(); ++i) {
               ColumnInfo2 pseudo = pseudoColumns.get(i);
               if (StringUtils.isNullOrEmpty(pseudo.getTableName()) || !StringUtils.isNullOrEmpty(tableName) && StringUtils.equalsIgnoreCase(tableName, pseudo.getColumnName())) {
                  columns.add(ColumnInfo2.copyWith(pseudo, ordinalPosition++, lastColumn.getCatalog(), lastColumn.getSchema(), lastColumn.getTableName(), lastColumn.getTableLabel(), pseudo.getColumnName(), pseudo.getColumnLabel(), pseudo.getDataType(), pseudo.getColumnSize(), pseudo.getPrecision(), pseudo.getScale(), pseudo.getNullable(), pseudo.isAutoIncrement(), pseudo.isUnique(), pseudo.isHidden(), pseudo.isReadOnly(), pseudo.isIndexed(), pseudo.isPrimaryKey(), pseudo.isGenerated(), pseudo.getDescription(), pseudo.getReferences()));
               }
            }
         }
      }

      if (tableName != null && columns.size() <= 0) {
         throw ExceptionFactory.create("ConnectionException", "Unable to retrieve columns for table [{0}].", new Object[]{tableName == null ? "<NULL>" : tableName});
      } else {
         return columns.buildIndex();
      }
   }

   /**
    * The source's references are used when it returns any. Otherwise, for type 2, the references
    * of every table in the scope are collected, and only those whose column and table names equal
    * a primary-key column of this table are kept. Other types use this table's own references.
    */
   ColumnDescriptor[] listColumnDescriptors(String catalogName, String schemaName, String tableName, int columnType) throws Exception {
      ColumnDescriptor[] cols = this.getMetadataChain().listReferences(catalogName, schemaName, tableName, columnType);
      if (cols != null) {
         return cols;
      } else if (2 == columnType) {
         ColumnInfo2[] pkCols = this.getPrimaryKeyColumns(catalogName, schemaName, tableName);
         TableMetadata[] tables = this.listTables(catalogName, schemaName, null);
         ColumnDescriptorList allTableCols = new ColumnDescriptorList();

         for(TableMetadata tm : tables) {
            allTableCols.addAll(this.getColumnDescriptors(tm.getCatalog(), tm.getSchema(), tm.getTableName()));
         }

         ColumnDescriptor[] allCols = allTableCols.toArray();
         ColumnDescriptorList result = new ColumnDescriptorList();

         for(ColumnInfo2 col : pkCols) {
            for(ColumnDescriptor cd : allCols) {
               if (StringUtils.equalsIgnoreCase(col.getColumnName(), cd.getColumnName()) && StringUtils.equalsIgnoreCase(col.getTableName(), cd.getTableName())) {
                  result.add(cd);
               }
            }
         }

         return result.toArray();
      } else {
         return this.getColumnDescriptors(catalogName, schemaName, tableName);
      }
   }

   /**
    * In the per-scope path, the procedure name is never sent down (procedure stays null) and is
    * always applied here as a filter. With QueryFullMetadata Procedures, every procedure is read
    * in one call instead.
    */
   ProcedureMetadata[] listProcedureMetadataInternal(String catalogName, String schemaName, String procedureName, ProcedureLookupOptions options) throws Exception {
      MetadataReader source = this.getMetadataChain();
      QualifiedName2 catalogNameRef = QualifiedName2.parseTokenized(catalogName, "CatalogName", options.exactMatch);
      QualifiedName2 schemaNameRef = QualifiedName2.parseTokenized(schemaName, "SchemaName", options.exactMatch);
      QualifiedName2 procedureNameRef = QualifiedName2.parseTokenized(procedureName, "ProcedureName", options.exactMatch);
      ProcedureCollector procedures = new ProcedureCollector();
      List<QualifiedName2> remainingFilters = new ArrayList<>();
      if (indexOfValue((String[])this.getOptionValue(ConnectionProperty.QueryFullMetadata), "Procedures") > -1) {
         procedures.addAll(source.listProcedures(null, null, null));
         if (catalogNameRef.kind != 0) {
            remainingFilters.add(catalogNameRef);
         }

         if (schemaNameRef.kind != 0) {
            remainingFilters.add(schemaNameRef);
         }

         if (procedureNameRef.kind != 0) {
            remainingFilters.add(procedureNameRef);
         }
      } else {
         String catalog = catalogNameRef.kind == 1 ? catalogNameRef.rawText : null;
         String schema = schemaNameRef.kind == 1 ? schemaNameRef.rawText : null;
         String procedure = null;
         if (options.expandSchemas) {
            for(SchemaMetadata sm : this.resolveSchemas(catalog, schema)) {
               procedures.addAll(source.listProcedures(sm.getCatalog(), sm.getSchema(), procedure));
            }
         } else {
            procedures.addAll(source.listProcedures(catalog, schema, procedure));
         }

         if (isFilterKind(catalogNameRef)) {
            remainingFilters.add(catalogNameRef);
         }

         if (isFilterKind(schemaNameRef)) {
            remainingFilters.add(schemaNameRef);
         }

         remainingFilters.add(procedureNameRef);
      }

      if (!options.includeHidden) {
         remainingFilters.add(new QualifiedName2(1001, null, null, "ProcedureName"));
      }

      procedures.applyFilters(remainingFilters);
      if (options.sort) {
         procedures.sort();
      }

      return procedures.toArray();
   }

   /**
    * Works like listProcedureMetadataInternal, except that a kind-1 procedure name goes down as a
    * value, and a null name with expandProcedures lists the procedures first and then asks for
    * each one's parameters.
    */
   ProcedureParameter[] listProcedureParameterInfo(String catalogName, String schemaName, String procedureName, ProcedureParamOptions options) throws Exception {
      MetadataReader source = this.getMetadataChain();
      QualifiedName2 catalogNameRef = QualifiedName2.parseTokenized(catalogName, "CatalogName", options.exactMatch);
      QualifiedName2 schemaNameRef = QualifiedName2.parseTokenized(schemaName, "SchemaName", options.exactMatch);
      QualifiedName2 procedureNameRef = QualifiedName2.parseTokenized(procedureName, "ProcedureName", options.exactMatch);
      ColumnSet paramSet = new ColumnSet();
      List<QualifiedName2> remainingFilters = new ArrayList<>();
      if (indexOfValue((String[])this.getOptionValue(ConnectionProperty.QueryFullMetadata), "SPParameters") > -1) {
         paramSet.addAll(source.listProcedureParameters(null, null, null));
         if (catalogNameRef.kind != 0) {
            remainingFilters.add(catalogNameRef);
         }

         if (schemaNameRef.kind != 0) {
            remainingFilters.add(schemaNameRef);
         }

         if (procedureNameRef.kind != 0) {
            remainingFilters.add(procedureNameRef);
         }
      } else {
         String catalog = catalogNameRef.kind == 1 ? catalogNameRef.rawText : null;
         String schema = schemaNameRef.kind == 1 ? schemaNameRef.rawText : null;
         String procedure = procedureNameRef.kind == 1 ? procedureNameRef.rawText : null;
         if (procedure == null && options.expandProcedures) {
            ProcedureLookupOptions lookupOptions = new ProcedureLookupOptions();
            lookupOptions.expandSchemas = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
            lookupOptions.includeHidden = options.includeHidden;
            lookupOptions.sort = false;
            ProcedureMetadata[] procs = this.listProcedureMetadataInternal(catalog, schema, procedure, lookupOptions);
            if (procs != null) {
               for(ProcedureMetadata proc : procs) {
                  paramSet.addAll(source.listProcedureParameters(proc.getCatalog(), proc.getSchema(), proc.getName()));
               }
            }
         } else {
            paramSet.addAll(source.listProcedureParameters(catalog, schema, procedure));
         }

         if (isFilterKind(catalogNameRef)) {
            remainingFilters.add(catalogNameRef);
         }

         if (isFilterKind(schemaNameRef)) {
            remainingFilters.add(schemaNameRef);
         }

         if (isFilterKind(procedureNameRef)) {
            remainingFilters.add(procedureNameRef);
         }
      }

      // Without includeAllDirections, the Direction filter built here is added; isFilterKind
      // accepts its kind 6, so it is always applied.
      if (!options.includeAllDirections) {
         QualifiedName2 directionFilter = new QualifiedName2(6, "6", null, "Direction");
         if (isFilterKind(directionFilter)) {
            remainingFilters.add(directionFilter);
         }
      }

      paramSet.applyFilters(remainingFilters);
      return paramSet.toArray();
   }

   /**
    * Rows are deduplicated by catalog, schema, table and index name, so only the first row of each
    * index is kept, even if the source returns one row per index column. Expansion skips hidden
    * tables unless includeHidden is set, and names of kinds 2, 3, 4 and 6 filter afterwards.
    */
   IndexMetadata[] listIndexInfo(String catalogName, String schemaName, String tableName, TableLookupOptions options) throws Exception {
      QualifiedName2 catalogNameRef = QualifiedName2.parseTokenized(catalogName, "CatalogName", options.exactMatch);
      QualifiedName2 schemaNameRef = QualifiedName2.parseTokenized(schemaName, "SchemaName", options.exactMatch);
      QualifiedName2 tableNameRef = QualifiedName2.parseTokenized(tableName, "TableName", options.exactMatch);
      String catalog = catalogNameRef.kind == 1 ? catalogNameRef.rawText : null;
      String schema = schemaNameRef.kind == 1 ? schemaNameRef.rawText : null;
      String table = tableNameRef.kind == 1 ? tableNameRef.rawText : null;
      IndexCollector indexes = new IndexCollector();
      List<QualifiedName2> remainingFilters = new ArrayList<>();
      MetadataReader source = this.getMetadataChain();
      if (table == null && options.expandTables) {
         TableOptions tableOptions = new TableOptions();
         tableOptions.canRead = this.getOptionBoolean(ConnectionProperty.ExpandCatalogSchemas, true);
         tableOptions.canWrite = options.includeHidden;
         tableOptions.canSelect = false;
         TableMetadata[] tables = this.listTableMetadata(catalog, schema, table, tableOptions);
         TableMetadata[] views = this.listViewMetadata(catalog, schema, table, tableOptions);
         int tableCount = tables == null ? 0 : tables.length;
         int totalCount = tableCount + (views == null ? 0 : views.length);

         for(int i = 0; i < totalCount; ++i) {
            TableMetadata tm = i < tableCount ? tables[i] : views[i - tableCount];

            for(IndexMetadata index : source.listIndexes(tm.getCatalog(), tm.getSchema(), tm.getTableName())) {
               if (indexes.indexOf(index.getCatalog(), index.getSchema(), index.getTableName(), index.getIndexName()) < 0) {
                  indexes.add(index);
               }
            }
         }
      } else {
         for(IndexMetadata index : source.listIndexes(catalog, schema, table)) {
            if (indexes.indexOf(index.getCatalog(), index.getSchema(), index.getTableName(), index.getIndexName()) < 0) {
               indexes.add(index);
            }
         }
      }

      if (isFilterKind(catalogNameRef)) {
         remainingFilters.add(catalogNameRef);
      }

      if (isFilterKind(schemaNameRef)) {
         remainingFilters.add(schemaNameRef);
      }

      if (isFilterKind(tableNameRef)) {
         remainingFilters.add(tableNameRef);
      }

      indexes.applyFilters(remainingFilters);
      if (options.sort) {
         indexes.sort();
      }

      return indexes.toArray();
   }

   /**
    * When the provider has several catalogs or schemas, an unset catalog or schema is filled from
    * the configured properties. Scopes are then built as follows. With both multiple, each
    * catalog's schemas are listed, or the given schema in each catalog. With multiple catalogs
    * only, each catalog is paired with the schema. With multiple schemas only, every schema of
    * listSchemas(null) is used, or the given one. With neither, there is one scope as passed.
    */
   private List<SchemaMetadata> resolveSchemas(String catalog, String schema) throws SqlException {
      Object source = null;
      List<SchemaMetadata> schemas = new ArrayList<>();
      boolean supportMultipleCatalogs = this.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
      boolean supportMultipleSchemas = this.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false);
      if (supportMultipleCatalogs && catalog == null) {
         if (!StringUtils.isNullOrEmpty(this.getProperty(this.getOptionString(ConnectionProperty.CatalogProperty)))) {
            catalog = this.getProperty(this.getOptionString(ConnectionProperty.CatalogProperty));
         } else if (!StringUtils.isNullOrEmpty(this.getProperty("catalog"))) {
            catalog = this.getProperty("catalog");
         }
      }

      if (supportMultipleSchemas && schema == null) {
         if (!StringUtils.isNullOrEmpty(this.getProperty(this.getOptionString(ConnectionProperty.SchemaProperty)))) {
            schema = this.getProperty(this.getOptionString(ConnectionProperty.SchemaProperty));
         } else if (!StringUtils.isNullOrEmpty(this.getProperty("schema"))) {
            schema = this.getProperty("schema");
         }
      }

      try {
         if (supportMultipleCatalogs && supportMultipleSchemas) {
            CatalogMetadata[] catalogs = catalog == null ? this.listCatalogs() : new CatalogMetadata[]{new CatalogMetadata(catalog, null)};
            if (catalogs != null && catalogs.length > 0) {
               if (schema == null) {
                  for(CatalogMetadata cm : catalogs) {
                     SchemaMetadata[] catalogSchemas = this.listSchemas(cm.getName());
                     if (catalogSchemas != null) {
                        for(SchemaMetadata sm : catalogSchemas) {
                           schemas.add(sm);
                        }
                     }
                  }
               } else {
                  for(CatalogMetadata cm : catalogs) {
                     schemas.add(new SchemaMetadata(cm.getName(), schema, null));
                  }
               }
            }
         } else if (supportMultipleCatalogs && !supportMultipleSchemas) {
            if (catalog == null) {
               CatalogMetadata[] catalogs = this.listCatalogs();

               for(int i = 0; catalogs != null && i < catalogs.length; ++i) {
                  schemas.add(new SchemaMetadata(catalogs[i].getName(), schema, null));
               }
            } else {
               schemas.add(new SchemaMetadata(catalog, schema, null));
            }
         } else if (!supportMultipleCatalogs && supportMultipleSchemas) {
            if (schema == null) {
               SchemaMetadata[] allSchemas = this.listSchemas((String)null);
               if (allSchemas != null) {
                  for(SchemaMetadata sm : allSchemas) {
                     schemas.add(sm);
                  }
               }
            } else {
               schemas.add(new SchemaMetadata(catalog, schema, null));
            }
         } else {
            schemas.add(new SchemaMetadata(catalog, schema, null));
         }

         return schemas;
      } catch (Exception e) {
         throw new SqlException("ConnectionException", ByteIoException.messageOf(e), e);
      }
   }

   /**
    * Built once and kept until resetConnection, from the bottom up: the executor, then a
    * LoggingMetadataContext. Unless direct metadata is on, it adds either a CachedMetadataContext
    * (UseNewMetadataCache, when some kind needs caching) or a ColumnCacheExecutor (cachemetadata)
    * and a MetadataCache (when some kind needs caching). The user defined views filter goes
    * outermost. Callers walk the chain from the outermost stage down through getNext.
    */
   private MetadataReader getMetadataChain() throws Exception {
      if (this.metadataExecutor == null) {
         MetadataReader base = this.getExecutor();
         MetadataReader chain = new LoggingMetadataContext(base, this);
         if (!this.options.isDirectMetadata()) {
            CacheSettings requirements = MetadataCache.buildCacheSettings(this);
            if (this.getBooleanProperty("UseNewMetadataCache", false)) {
               if (this.needsCache(requirements)) {
                  chain = new CachedMetadataContext(this, chain);

                  try {
                     // The new cache connects as soon as it is built. A failure is logged and
                     // thrown, and metadataExecutor stays null, so the next call builds the chain
                     // again.
                     chain.connect();
                  } catch (Exception e) {
                     String message = "Unable to connect to the caching database.";
                     this.log(message, 1, "META", "Schema");
                     throw new Exception(message, e);
                  }
               }
            } else {
               if (this.getBooleanProperty("cachemetadata", false)) {
                  chain = new ColumnCacheExecutor(this, chain);
               }

               if (this.needsCache(requirements)) {
                  chain = new MetadataCache(this, chain);
               }
            }
         }

         if (!this.options.isDirectMetadata() && !StringUtils.isNullOrEmpty(this.getUserDefinedViews())) {
            chain = new ViewFilterExecutor(this, chain);
            ((ViewFilterExecutor)chain).setViewSchema(ViewSchemaProvider.getInstance(this, this.getUserDefinedViews()));
         }

         this.metadataExecutor = chain;
      }

      return this.metadataExecutor;
   }

   private ColumnInfo2[] getPrimaryKeyColumns(String catalogName, String schemaName, String tableName) throws Exception {
      ResultColumnList columns = this.listResultColumnsInternal(catalogName, schemaName, tableName, true);
      ResultColumnList result = new ResultColumnList();

      for(ColumnInfo2 column : columns.buildIndex()) {
         if (column.isPrimaryKey()) {
            result.add(column);
         }
      }

      return result.buildIndex();
   }

   /**
    * Stays null until the first column with references, so a table without references returns the
    * shared EMPTY_COLUMNS.
    */
   private ColumnDescriptor[] getColumnDescriptors(String catalogName, String schemaName, String tableName) throws Exception {
      ResultColumnList columns = this.listResultColumnsInternal(catalogName, schemaName, tableName, true);
      ColumnDescriptorList descriptors = null;

      for(ColumnInfo2 column : columns.buildIndex()) {
         if (!StringUtils.isNullOrEmpty(column.getReferences())) {
            if (descriptors == null) {
               descriptors = new ColumnDescriptorList();
            }

            descriptors.addAll(buildColumnDescriptors(column));
         }
      }

      if (descriptors == null) {
         return EMPTY_COLUMNS;
      } else {
         return descriptors.toArray();
      }
   }

   /**
    * One metadata kind needing caching is enough for a cache stage to be added.
    */
   private boolean needsCache(CacheSettings requirements) {
      return requirements.tables || requirements.indexes || requirements.catalogs || requirements.procedureParameters || requirements.tablesAlternate || requirements.schemas || requirements.columns || requirements.procedures;
   }

   /**
    * Parses the display string, which holds all properties unmasked. A parse failure gives default
    * settings rather than an error.
    */
   public ProviderSettings getProviderSettings() {
      ProviderSettings settings;
      try {
         settings = ProviderSettings.parse(this.toDisplayString(), null, null);
      } catch (Exception e) {
         settings = new ProviderSettings();
      }

      return settings;
   }

   /**
    * Each copy gets its position as its ordinal, a column size of 0 and read-only set.
    * Auto-increment, unique, hidden, indexed, key, generated and references are cleared. A null
    * list gives an empty one.
    */
   private static ResultColumnList copyResultColumns(ResultColumnList columns) throws SqlException {
      List<ColumnInfo2> copies = new ArrayList<>();
      if (columns != null) {
         for(int i = 0; i < columns.size(); ++i) {
            ColumnInfo2 column = columns.get(i);
            copies.add(ColumnInfo2.copyWith(column, i, column.getCatalog(), column.getSchema(), column.getTableName(), column.getTableLabel(), column.getColumnName(), column.getColumnLabel(), column.getDataType(), 0, column.getPrecision(), column.getScale(), column.getNullable(), false, false, false, true, false, false, false, column.getDescription(), null));
         }
      }

      return new ResultColumnList(copies.toArray(new ColumnInfo2[copies.size()]));
   }

   /**
    * Keys are lowercased. A null value removes an existing entry instead of storing null, which a
    * Hashtable refuses with NullPointerException.
    */
   private static void putCacheEntry(Hashtable cache, String key, String value) {
      String lowerKey = key.toLowerCase();
      if (value == null) {
         if (cache.containsKey(lowerKey)) {
            cache.remove(lowerKey);
         }
      } else {
         cache.put(lowerKey, value);
      }

   }

   private static boolean isKnownKey(String key) {
      initKnownKeys();

      for(int i = 0; i < KNOWN_PROPERTY_KEYS.length; ++i) {
         if (StringUtils.equalsIgnoreCase(KNOWN_PROPERTY_KEYS[i], key)) {
            return true;
         }
      }

      return false;
   }

   private static void initKnownKeys() {
      if (KNOWN_PROPERTY_KEYS == null) {
         KNOWN_PROPERTY_KEYS = new String[]{"Logfile", "Verbosity", "schemacacheduration", "other"};
      }

   }

   /**
    * Parses a references string of comma-separated items, each a dotted path read from the right:
    * the last part is the column, then the table, schema and catalog. Example: "Customers.Id"
    * gives table Customers and column Id with a generated reference name, and "fk =
    * dbo.Customers.Id" adds schema dbo and the name fk.
    */
   private static ColumnDescriptor[] buildColumnDescriptors(ColumnInfo2 column) throws Exception {
      String references = column.getReferences();
      if (StringUtils.isNullOrEmpty(references)) {
         return EMPTY_COLUMNS;
      }

      ColumnDescriptorList descriptors = new ColumnDescriptorList();
      TokenStream tokens = new TokenStream(references);

      while(true) {
         String referenceName = null;
         ColumnList parts = new ColumnList<>(4);
         Token token = tokens.next();
         Token next = tokens.peek();
         // "name = catalog.schema.table.column" gives the reference an explicit name
         if (next.kind == TokenKind.Operator && next.text.equals("=")) {
            referenceName = token.text;
            tokens.skip();
            token = tokens.next();
         }

         do {
            parts.add(token.text);
            token = tokens.peek();
            if (!token.equals(Token.DOT)) {
               break;
            }

            tokens.skip();
            token = tokens.next();
         } while(token != null && !token.isEnd());

         String localCatalog = null;
         String localSchema = null;
         String table = null;
         String columnName = null;
         int size = parts.size();
         if (size > 0) {
            columnName = (String)parts.get(size - 1);
         }

         if (size > 1) {
            table = (String)parts.get(size - 2);
         }

         if (size > 2) {
            localSchema = (String)parts.get(size - 3);
         }

         if (size > 3) {
            localCatalog = (String)parts.get(size - 4);
         }

         String label = SqlTypes.qualifiedName(localCatalog, localSchema, table, columnName);
         if (StringUtils.isNullOrEmpty(referenceName)) {
            referenceName = SqlTypes.referenceName(column, localCatalog, localSchema, table, columnName);
         }

         descriptors.add(new ColumnDescriptor(localCatalog, localSchema, table, columnName, column.getCatalog(), column.getSchema(), column.getTableName(), column.getColumnName(), label, referenceName, 7, null));
         // A comma after the path starts the next item; any other token ends the list.
         if (!token.text.equals(",")) {
            return descriptors.toArray();
         }

         tokens.skip();
      }
   }

   static String nextId() {
      return ID_COUNTER.incrementAndGet() + "";
   }

   /**
    * Compares ignoring case; a null array gives -1.
    */
   private static int indexOfValue(String[] options, String value) {
      if (options != null) {
         for(int i = 0; i < options.length; ++i) {
            if (StringUtils.equalsIgnoreCase(options[i], value)) {
               return i;
            }
         }
      }

      return -1;
   }

   /**
    * These kinds are the name patterns applied locally after the source call, whereas a name of
    * kind 1 is sent down as a value.
    */
   private static boolean isFilterKind(QualifiedName2 name) {
      return name.kind == 4 || name.kind == 2 || name.kind == 3 || name.kind == 6;
   }

   /**
    * Writes the owner's properties as a connection string. The flag bits, as build and appendEntry
    * use them: 1 sorts keys, 16 masks secret properties and 32 password properties, 256 drops keys
    * starting with '_', 512 drops cache-key properties, 1024 drops rtk and oemkey, and 2048 drops
    * deprecated properties.
    */
   final class ConnectionStringBuilder {
      public static final int SORT = 1;
      public static final int MASK_SECRETS = 16;
      public static final int MASK_PASSWORDS = 32;
      public static final int MASK_DEPRECATED = 256;
      public static final int SKIP_RESERVED = 512;
      public static final int SKIP_OEM = 1024;
      public static final int SKIP_DEPRECATED = 2048;
      private static final String MASK = "*****";
      private Connection2 owner;
      private Hashtable<String, Object> properties;
      private List<String> keys;
      private int flags;

      public ConnectionStringBuilder(Connection2 owner) {
         this.owner = owner;
         // Shares the owner's table rather than a copy, so a builder sees changes made before
         // build and keeps the old table after resetConnection replaces it.
         this.properties = owner.properties;
      }

      private ConnectionStringBuilder(Connection2 owner, Hashtable<String, Object> properties, int flags) {
         this.owner = owner;
         this.properties = properties;
         this.flags = flags;
      }

      public void setFlags(int flags) {
         this.flags = flags;
      }

      public void addKey(String key) {
         if (this.keys == null) {
            this.keys = new ArrayList<>();
         }

         this.keys.add(key);
      }

      /**
       * Keys are gathered first so they can be sorted. A key added through addKey is appended
       * whenever it is present, before and apart from the flag checks.
       */
      public String build() {
         ConnectionStringWriter buffer = new ConnectionStringWriter();
         Vector<String> keys = new Vector<>();
         Enumeration<String> e = this.properties.keys();

         while(e.hasMoreElements()) {
            keys.add(e.nextElement());
         }

         if ((this.flags & 1) > 0) {
            Collections.sort(keys);
         }

         for(int k = 0; k < keys.size(); ++k) {
            String key = keys.elementAt(k);
            if (this.keys != null) {
               for(String extraKey : this.keys) {
                  if (StringUtils.equalsIgnoreCase(extraKey, key)) {
                     this.appendEntry(buffer, key);
                  }
               }
            }

            if (((this.flags & 256) <= 0 || !this.owner.isUnderscoreKey(key)) && ((this.flags & 512) <= 0 || !this.owner.isCacheKeyProperty(key)) && ((this.flags & 1024) <= 0 || !this.owner.isRtkProperty(key)) && ((this.flags & 2048) <= 0 || !this.owner.isDeprecatedProperty(key))) {
               this.appendEntry(buffer, key);
            }
         }

         return buffer.build();
      }

      /**
       * Non-String values are skipped, as is the connectionobject key. Masking is applied first,
       * and cacheconnection and other are then parsed and rebuilt with the same flags, so secrets
       * inside them are masked too.
       */
      private void appendEntry(ConnectionStringWriter buffer, String key) {
         Object rawValue = this.properties.get(key);
         if (!(rawValue instanceof String)) {
            return;
         }

         if (key.equals("connectionobject")) {
            return;
         }

         String value = (String)rawValue;
         if ((this.flags & 16) > 0 && this.owner.isSecretProperty(key)) {
            value = "*****";
         }

         if ((this.flags & 32) > 0 && this.owner.isPasswordProperty(key)) {
            value = "*****";
         }

         if (StringUtils.equalsIgnoreCase("cacheconnection", key) || StringUtils.equalsIgnoreCase("other", key)) {
            value = new ConnectionStringBuilder(this.owner, this.parseNested(value), this.flags).build();
         }

         buffer.append(key, value);
      }

      /**
       * A tokenizer error stops parsing and keeps the pairs read so far.
       */
      private Hashtable<String, Object> parseNested(String string) {
         Hashtable nested = new Hashtable<>();

         try {
            Tokenizer tokenizer = new Tokenizer(string);

            TokenValue token;
            while((token = tokenizer.next()) != null) {
               nested.put(token.key, token.value);
            }
         } catch (Exception e) {
         }

         return nested;
      }
   }

   class ExtensionHolder {
      public ProviderOptionsHandler providerOptions;
      public ColumnAccessor columnAccessor;
      public FunctionResolver functionResolver;
      public ColumnSource columnSource;
      public CapabilityProvider capabilityProvider;
      public TableTypeProvider tableTypeProvider;
   }

   /**
    * Holds derived settings read in one pass by load and kept until invalidate. putProperty (for
    * keys not starting with '_') and loadDynamicProperties invalidate it. The Integer and Boolean
    * fields are null when the property is unset or fails to parse, while the plain booleans take
    * their defaults.
    */
   class SettingsCache {
      public Integer defaultColumnSize;
      public Integer defaultDecimalPrecision;
      public Integer defaultDecimalScale;
      public Integer defaultTimestampScale;
      public Integer booleanColumnSize;
      public Integer datetimeColumnSize;
      public Integer timeColumnSize;
      public Integer dateColumnSize;
      public String logFile;
      public String logModules;
      public Integer verbosity;
      public Integer maxPrecision;
      public Integer maxKeyColumnSize;
      public Boolean offline;
      public Boolean queryPassthrough;
      public Boolean disableTelemetry;
      public boolean returnCatalog;
      public boolean returnSchema;
      public boolean returnViewsAsTables;
      public String tables;
      public String views;
      public boolean upperCaseIdentifiers;
      public boolean convertDateTimeToGmt;
      private boolean loaded = false;

      public SettingsCache() {
      }

      public void load(Connection2 owner) {
         if (!this.loaded) {
            this.defaultColumnSize = this.readInteger(owner, "defaultcolumnsize");
            this.defaultDecimalPrecision = this.readInteger(owner, "defaultdecimalprecision");
            this.defaultDecimalScale = this.readInteger(owner, "defaultdecimalscale");
            this.defaultTimestampScale = this.readInteger(owner, "defaulttimestampscale");
            this.booleanColumnSize = this.readInteger(owner, "booleancolumnsize");
            this.datetimeColumnSize = this.readInteger(owner, "datetimecolumnsize");
            this.dateColumnSize = this.readInteger(owner, "datecolumnsize");
            this.timeColumnSize = this.readInteger(owner, "timecolumnsize");
            this.logFile = this.readLogFile(owner);
            this.logModules = this.readLogModules(owner);
            this.verbosity = this.readInteger(owner, "Verbosity");
            this.maxPrecision = this.readInteger(owner, "maxprecision");
            this.maxKeyColumnSize = this.readInteger(owner, "MaxKeyColumnSize");
            this.offline = this.readBoolean(owner, "offline");
            // The name of the passthrough property can be replaced by the registry's
            // QueryPassthroughAlternativeName.
            this.queryPassthrough = this.readBoolean(owner, CosmosDbRegistry.settings.getString(ConnectionProperty.QueryPassthroughAlternativeName, "QueryPassthrough"));
            this.disableTelemetry = this.readBoolean(owner, "DisableTelemetry");
            // When the connection does not set DisableTelemetry, the JVM system property of the
            // same name is used.
            if (this.disableTelemetry == null) {
               this.disableTelemetry = this.readSystemBoolean("DisableTelemetry");
            }

            this.returnCatalog = owner.getBooleanProperty("ReturnCatalog", true);
            this.returnSchema = owner.getBooleanProperty("ReturnSchema", true);
            this.returnViewsAsTables = owner.getBooleanProperty("ReturnViewsAsTables", false);
            this.tables = owner.getProperty("Tables");
            this.views = owner.getProperty("Views");
            this.upperCaseIdentifiers = owner.getBooleanProperty("UpperCaseIdentifiers", false);
            this.convertDateTimeToGmt = owner.getBooleanProperty("convertdatetimetogmt", false);
            this.loaded = true;
         }

      }

      public void invalidate() {
         this.loaded = false;
      }

      private String readLogModules(Connection2 owner) {
         return owner.getProperty("Logmodules");
      }

      /**
       * A relative log path without a scheme ("://") is resolved against the location or, when
       * there is none, the working folder: "app.log" with Location /data gives app.log inside
       * /data. A failure keeps the path as given.
       */
      private String readLogFile(Connection2 owner) {
         String logFile = owner.getProperty("Logfile");
         if (logFile != null && logFile.length() > 0 && !StringUtils.isAbsolutePath(logFile) && logFile.indexOf("://") < 0) {
            try {
               logFile = StringUtils.combinePath(owner.getBaseDirectory(), logFile);
            } catch (Exception e) {
            }
         }

         return logFile;
      }

      /**
       * Returns null for unset values and for values whose parse throws.
       */
      private Integer readInteger(Connection2 owner, String name) {
         String value = owner.getProperty(name);
         if (!StringUtils.isNullOrEmpty(value)) {
            try {
               return StringUtils.parseInt(value, 0);
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }

      private Boolean readBoolean(Connection2 owner, String name) {
         String value = owner.getProperty(name);
         if (!StringUtils.isNullOrEmpty(value)) {
            try {
               return StringUtils.parseBoolean(value, false);
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }

      private Boolean readSystemBoolean(String key) {
         String value = System.getProperty(key);
         if (!StringUtils.isNullOrEmpty(value)) {
            try {
               return StringUtils.parseBoolean(value, false);
            } catch (Exception e) {
               return null;
            }
         } else {
            return null;
         }
      }
   }

   /**
    * The metadata stage just above the executor. Each list call logs "Executing" at verbosity 2
    * and, at verbosity 1, the result count with the time taken, or the error. It then rewrites
    * names: ReturnCatalog or ReturnSchema false nulls those parts, and UpperCaseIdentifiers
    * upper-cases them.
    */
   class LoggingMetadataContext extends BaseMetadataContext implements MetadataSource {
      private Connection2 connection;

      public LoggingMetadataContext(MetadataReader source, Connection2 connection) {
         super(connection, source);
         this.connection = connection;
      }

      // the stages above this one ask through get...: they get the logged and filtered lists below
      // (the Tables and Views properties, ReturnCatalog, ReturnSchema, UpperCaseIdentifiers)

      @Override
      public CatalogMetadata[] getCatalogs() throws Exception {
         return this.listCatalogs();
      }

      @Override
      public SchemaMetadata[] getSchemas(String catalogName) throws Exception {
         return this.listSchemas(catalogName);
      }

      @Override
      public TableMetadata[] getTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
         return this.listTables(catalogName, schemaName, tableName, tableTypes);
      }

      @Override
      public ColumnInfo2[] getColumns(String catalogName, String schemaName, String tableName) throws Exception {
         return this.listColumns(catalogName, schemaName, tableName);
      }

      @Override
      public ProcedureMetadata[] getProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
         return this.listProcedures(catalogName, schemaName, procedureName);
      }

      @Override
      public ProcedureParameter[] getProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
         return this.listProcedureParameters(catalogName, schemaName, procedureName);
      }

      @Override
      public IndexMetadata[] getIndexes(String catalogName, String schemaName, String tableName) throws Exception {
         return this.listIndexes(catalogName, schemaName, tableName);
      }

      /**
       * ReturnCatalog false turns any result into an empty array. A null result passes through and
       * is logged as 0 results.
       */
      @Override
      public CatalogMetadata[] listCatalogs() throws Exception {
         this.connection.log(Messages.format("Executing catalog query"), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            CatalogMetadata[] results = this.getNext().listCatalogs();
            if (results != null) {
               this.connection.settingsCache.load(this.connection);
               if (!this.connection.settingsCache.returnCatalog) {
                  results = new CatalogMetadata[0];
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  catalog query"), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(results == null ? 0 : results.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return results;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  catalog query"), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public SchemaMetadata[] listSchemas(String catalogName) throws Exception {
         this.connection.log(Messages.format("Executing schema query: [{0}]", new Object[]{catalogName == null ? "<NULL>" : catalogName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            SchemaMetadata[] results = this.getNext().listSchemas(catalogName);
            if (results != null) {
               this.connection.settingsCache.load(this.connection);
               Connection2.SettingsCache cache = this.connection.settingsCache;
               // Rows are copied into a new array only when a part has to be nulled; rows that
               // already lack that part are reused as they are.
               if (!cache.returnCatalog || !cache.returnSchema) {
                  SchemaMetadata[] newResults = new SchemaMetadata[results.length];

                  for(int i = 0; i < results.length; ++i) {
                     SchemaMetadata row = results[i];
                     String c = row.getCatalog();
                     String s = row.getSchema();
                     boolean modified = false;
                     if (!cache.returnCatalog && c != null) {
                        c = null;
                        modified = true;
                     }

                     if (!cache.returnSchema && s != null) {
                        s = null;
                        modified = true;
                     }

                     if (modified) {
                        newResults[i] = SchemaMetadata.withNames(row, c, s);
                     } else {
                        newResults[i] = row;
                     }
                  }

                  results = newResults;
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  schema query: [{0}]", new Object[]{catalogName == null ? "<NULL>" : catalogName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(results == null ? 0 : results.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return results;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  schema query: [{0}]", new Object[]{catalogName == null ? "<NULL>" : catalogName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public TableMetadata[] listTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
         this.connection.log(Messages.format("Executing table schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            TableMetadata[] results = this.listTablesFiltered(catalogName, schemaName, tableName, tableTypes);
            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  table schema query: Table: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(results == null ? 0 : results.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return results;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  table schema query: Table: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public ColumnInfo2[] listColumns(String catalogName, String schemaName, String tableName) throws Exception {
         this.connection.log(Messages.format("Executing column schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            ColumnInfo2[] columns = this.getNext().listColumns(catalogName, schemaName, tableName);
            this.connection.settingsCache.load(this.connection);
            boolean upperCaseIdentifiers = this.connection.settingsCache.upperCaseIdentifiers;
            boolean returnCatalog = this.connection.settingsCache.returnCatalog;
            boolean returnSchema = this.connection.settingsCache.returnSchema;
            boolean queryFullColumns = Connection2.indexOfValue((String[])this.connection.getOptionValue(ConnectionProperty.QueryFullMetadata), "Columns") > -1;
            // A column is copied only when a rule changes it, and the copy also sets the table and
            // column labels to the names. With full metadata, ordinals count from 0 per table:
            // rows A.x, A.y and B.z get 0, 1 and 0.
            if (upperCaseIdentifiers || !returnCatalog || !returnSchema || queryFullColumns) {
               int ordinal = 0;

               for(int i = 0; i < columns.length; ++i) {
                  ColumnInfo2 column = columns[i];
                  String c = column.getCatalog();
                  String s = column.getSchema();
                  String t = column.getTableName();
                  String col = column.getColumnName();
                  int ord = column.getOrdinal();
                  boolean modified = false;
                  if (!returnCatalog && c != null) {
                     c = null;
                     modified = true;
                  }

                  if (!returnSchema && s != null) {
                     s = null;
                     modified = true;
                  }

                  if (upperCaseIdentifiers) {
                     c = StringUtils.toUpper(c);
                     s = StringUtils.toUpper(s);
                     t = StringUtils.toUpper(t);
                     col = StringUtils.toUpper(col);
                     modified = true;
                  }

                  if (queryFullColumns) {
                     // ordinals restart for each table in a full-metadata result
                     if (i > 0) {
                        ColumnInfo2 previous = columns[i - 1];
                        if (!StringUtils.equalsIgnoreCase(t, previous.getTableName()) || !StringUtils.equalsIgnoreCase(s, previous.getSchema()) || !StringUtils.equalsIgnoreCase(c, previous.getCatalog())) {
                           ordinal = 0;
                        }
                     }

                     if (ord != ordinal) {
                        ord = ordinal;
                        modified = true;
                     }

                     ++ordinal;
                  }

                  if (modified) {
                     columns[i] = ColumnInfo2.copyWith(column, ord, c, s, t, t, col, col, column.getDataType(), column.getColumnSize(), column.getPrecision(), column.getScale(), column.getNullable(), column.isAutoIncrement(), column.isUnique(), column.isHidden(), column.isReadOnly(), column.isIndexed(), column.isPrimaryKey(), column.isGenerated(), column.getDescription(), column.getReferences());
                  }
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  column schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(columns == null ? 0 : columns.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return columns;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  column schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public ProcedureMetadata[] listProcedures(String catalogName, String schemaName, String procedureName) throws Exception {
         this.connection.log(Messages.format("Executing procedure schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            ProcedureMetadata[] procedures = this.getNext().listProcedures(catalogName, schemaName, procedureName);
            if (procedures != null) {
               this.connection.settingsCache.load(this.connection);
               boolean upper = this.connection.settingsCache.upperCaseIdentifiers;
               boolean returnCatalog = this.connection.settingsCache.returnCatalog;
               boolean returnSchema = this.connection.settingsCache.returnSchema;
               // The array from the next stage is updated in place.
               if (upper || !returnCatalog || !returnSchema) {
                  int length = procedures.length;

                  for(int i = 0; i < length; ++i) {
                     ProcedureMetadata procedure = procedures[i];
                     String c = procedure.getCatalog();
                     String s = procedure.getSchema();
                     String t = procedure.getName();
                     boolean modified = false;
                     if (!returnCatalog && c != null) {
                        c = null;
                        modified = true;
                     }

                     if (!returnSchema && s != null) {
                        s = null;
                        modified = true;
                     }

                     if (upper) {
                        c = StringUtils.toUpper(c);
                        s = StringUtils.toUpper(s);
                        t = StringUtils.toUpper(t);
                        modified = true;
                     }

                     if (modified) {
                        procedures[i] = ProcedureMetadata.withNames(procedure, c, s, t, procedure.getDescription(), procedure.getProcedureType(), procedure.getSpecificName());
                     }
                  }
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  procedure schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(procedures == null ? 0 : procedures.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return procedures;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  procedure schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public ProcedureParameter[] listProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception {
         this.connection.log(Messages.format("Executing procedure parameters schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            ProcedureParameter[] parameters = this.getNext().listProcedureParameters(catalogName, schemaName, procedureName);
            if (parameters != null) {
               this.connection.settingsCache.load(this.connection);
               boolean upperCaseIdentifiers = this.connection.settingsCache.upperCaseIdentifiers;
               boolean returnCatalog = this.connection.settingsCache.returnCatalog;
               boolean returnSchema = this.connection.settingsCache.returnSchema;
               if (upperCaseIdentifiers || !returnCatalog || !returnSchema) {
                  for(int i = 0; i < parameters.length; ++i) {
                     ProcedureParameter parameter = parameters[i];
                     String c = parameter.getCatalog();
                     String s = parameter.getSchema();
                     String p = parameter.getProcedureName();
                     String cn = parameter.getParameterName();
                     boolean modified = false;
                     if (!returnCatalog && c != null) {
                        c = null;
                        modified = true;
                     }

                     if (!returnSchema && s != null) {
                        s = null;
                        modified = true;
                     }

                     if (upperCaseIdentifiers) {
                        c = StringUtils.toUpper(c);
                        s = StringUtils.toUpper(s);
                        p = StringUtils.toUpper(p);
                        cn = StringUtils.toUpper(cn);
                        modified = true;
                     }

                     if (modified) {
                        parameters[i] = ProcedureParameter.withNames(parameter, parameter.getPosition(), parameter.getDirection(), c, s, p, cn, parameter.getDataType(), parameter.getTypeName(), parameter.getLength(), parameter.getPrecision(), parameter.getScale(), parameter.getNullable(), parameter.getDefaultValue(), parameter.getDescription(), parameter.isRequired());
                     }
                  }
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  procedure parameters schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(parameters == null ? 0 : parameters.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return parameters;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  procedure parameters schema query: [{0}]", new Object[]{procedureName == null ? "<NULL>" : procedureName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      @Override
      public IndexMetadata[] listIndexes(String catalogName, String schemaName, String tableName) throws Exception {
         this.connection.log(Messages.format("Executing indexes schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), 2, "META", "Schema");
         long start = System.currentTimeMillis();

         try {
            IndexMetadata[] indexes = this.getNext().listIndexes(catalogName, schemaName, tableName);
            if (indexes != null) {
               this.connection.settingsCache.load(this.connection);
               boolean upper = this.connection.settingsCache.upperCaseIdentifiers;
               boolean returnCatalog = this.connection.settingsCache.returnCatalog;
               boolean returnSchema = this.connection.settingsCache.returnSchema;
               if (upper || !returnCatalog || !returnSchema) {
                  for(int i = 0; i < indexes.length; ++i) {
                     IndexMetadata index = indexes[i];
                     String c = index.getCatalog();
                     String s = index.getSchema();
                     String t = index.getTableName();
                     String f = index.getIndexName();
                     String col = index.getColumnName();
                     boolean modified = false;
                     if (!returnCatalog && c != null) {
                        c = null;
                        modified = true;
                     }

                     if (!returnSchema && s != null) {
                        s = null;
                        modified = true;
                     }

                     if (upper) {
                        c = StringUtils.toUpper(c);
                        s = StringUtils.toUpper(s);
                        t = StringUtils.toUpper(t);
                        f = StringUtils.toUpper(f);
                        col = StringUtils.toUpper(col);
                        modified = true;
                     }

                     if (modified) {
                        indexes[i] = IndexMetadata.withNames(index, c, s, t, col, f, index.getOrdinal(), index.getSortOrder(), index.isUnique(), index.isPrimaryKey(), index.getType());
                     }
                  }
               }
            }

            long end = System.currentTimeMillis();
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  indexes schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Success: {0} results ({1} ms)", Integer.valueOf(indexes == null ? 0 : indexes.length), Long.valueOf(end - start))}), 1, "META", "Schema");
            return indexes;
         } catch (MessageException e) {
            // A MessageException is logged as a warning at verbosity 2 rather than as an error,
            // and is still rethrown.
            this.connection.logWarning(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  indexes schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Warning: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 2);
            throw e;
         } catch (Exception e) {
            this.connection.log(StringUtils.format("{0}{1}{2}", new String[]{Messages.format("Executed  indexes schema query: [{0}]", new Object[]{tableName == null ? "<NULL>" : tableName}), " ", Messages.format("Error: {0}", new Object[]{StringUtils.getErrorMessage(e)})}), 1, "META", "Schema");
            throw e;
         }
      }

      /**
       * Passed on only when the next stage is a MetadataSource; otherwise the result is null.
       */
      @Override
      public DataReader readQuery(String sql) throws Exception {
         if (this.getNext() instanceof MetadataSource) {
            return ((MetadataSource)this.getNext()).readQuery(sql);
         }

         return null;
      }

      @Override
      public DataReader readCommand(String sql) throws Exception {
         if (this.getNext() instanceof MetadataSource) {
            return ((MetadataSource)this.getNext()).readCommand(sql);
         }

         return null;
      }

      @Override
      public ColumnDescriptor[] listReferences(String catalogName, String schemaName, String tableName, int referenceType) throws Exception {
         return this.getNext().listReferences(catalogName, schemaName, tableName, referenceType);
      }

      /**
       * The Tables and Views properties narrow the listing. When neither applies to the asked
       * types, the source answers alone. Otherwise each configured name found in the source's list
       * gives the source's row, a name the source lacks is still returned as a synthetic TABLE or
       * VIEW entry, and "*" adds every source row. Example: Tables "Orders,Extra" with only Orders
       * at the source returns Orders and an Extra table entry.
       */
      private TableMetadata[] listTablesFiltered(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception {
         this.connection.settingsCache.load(this.connection);
         Connection2.SettingsCache cache = this.connection.settingsCache;
         String tables = null;
         String views = null;
         if (tableTypes == null) {
            tables = cache.tables;
            views = cache.views;
         } else {
            if (StringUtils.contains(tableTypes, "TABLE")) {
               tables = cache.tables;
            }

            if (StringUtils.contains(tableTypes, "VIEW")) {
               views = cache.views;
            }
         }

         TableCollector results = new TableCollector();
         MetadataReader source = this.getNext();
         if (StringUtils.isNullOrEmpty(tables) && StringUtils.isNullOrEmpty(views)) {
            results.addAll(source.listTables(catalogName, schemaName, tableName, tableTypes));
         } else {
            if (!StringUtils.isNullOrEmpty(tables)) {
               TableCollector metadata = new TableCollector(source.listTables(catalogName, schemaName, tableName, this.connection.getTableTypeProvider().getTableTypes()));
               TableCollector configured = new TableCollector();
               boolean all = this.collectTables(tables, configured, true, catalogName, schemaName);
               if (all) {
                  results.addAllFrom(metadata);
               }

               for(TableMetadata entry : configured.getItems()) {
                  int index = metadata.indexOf(entry.getCatalog(), entry.getSchema(), entry.getTableName());
                  if (index > -1) {
                     if (!all) {
                        results.add(metadata.get(index));
                     }
                     continue;
                  }

                  results.add(entry);
               }
            }

            if (!StringUtils.isNullOrEmpty(views)) {
               TableCollector metadata = new TableCollector(source.listTables(catalogName, schemaName, tableName, this.connection.getTableTypeProvider().getViewTypes()));
               TableCollector configured = new TableCollector();
               boolean all = this.collectTables(views, configured, false, catalogName, schemaName);
               if (all) {
                  results.addAllFrom(metadata);
               }

               for(TableMetadata view : configured.getItems()) {
                  int index = metadata.indexOf(view.getCatalog(), view.getSchema(), view.getTableName());
                  if (index > -1) {
                     if (!all) {
                        results.add(metadata.get(index));
                     }
                     continue;
                  }

                  results.add(view);
               }
            }
         }

         if (cache.upperCaseIdentifiers || !cache.returnCatalog || !cache.returnSchema || cache.returnViewsAsTables) {
            int count = results.size();

            for(int i = 0; i < count; ++i) {
               TableMetadata metadata = results.get(i);
               String c = metadata.getCatalog();
               String s = metadata.getSchema();
               String t = metadata.getTableName();
               String tt = metadata.getTableType();
               boolean modified = false;
               if (!cache.returnCatalog && c != null) {
                  c = null;
                  modified = true;
               }

               if (!cache.returnSchema && s != null) {
                  s = null;
                  modified = true;
               }

               if (cache.upperCaseIdentifiers) {
                  c = StringUtils.toUpper(c);
                  s = StringUtils.toUpper(s);
                  t = StringUtils.toUpper(t);
                  modified = true;
               }

               if (cache.returnViewsAsTables && StringUtils.contains(this.connection.getTableTypeProvider().getViewTypes(), tt)) {
                  tt = "TABLE";
                  modified = true;
               }

               if (modified) {
                  results.set(i, TableMetadata.withNames(metadata, c, s, t, tt, metadata.getRemarks(), metadata.getTypeCatalog(), metadata.isHidden()));
               }
            }
         }

         // With ReturnViewsAsTables and a request for exactly TABLE, the views are listed again,
         // renamed to TABLE by the rewriting above, and appended.
         if (cache.returnViewsAsTables && tableTypes != null && tableTypes.length == 1 && StringUtils.equalsIgnoreCase("TABLE", tableTypes[0])) {
            results.addAll(this.listTablesFiltered(catalogName, schemaName, tableName, this.connection.getTableTypeProvider().getViewTypes()));
         }

         return results.toArray();
      }

      /**
       * Returns whether "*" was among the names. Each other name is parsed as a qualified name
       * whose parts are catalog, schema and table, and with SupportsOnlyCatalogOrSchema the single
       * qualifier is moved to the part the provider uses. A name is kept only when its catalog and
       * schema match the asked or connection values, and missing parts are filled from those
       * values.
       */
      private boolean collectTables(String tables, TableCollector filtered, boolean addTables, String catalog, String schema) throws Exception {
         if (StringUtils.isNullOrEmpty(tables)) {
            return false;
         }

         boolean onlyCatalogOrSchema = this.connection.getOptionBoolean(ConnectionProperty.SupportsOnlyCatalogOrSchema, false);
         boolean supportsCatalog = this.connection.getOptionBoolean(ConnectionProperty.SupportsMultipleCatalogs, false);
         boolean supportsSchema = this.connection.getOptionBoolean(ConnectionProperty.SupportsMultipleSchemas, false);
         String defaultCatalog = this.connection.getCatalogName();
         String defaultSchema = this.connection.getSchemaName();
         String filterCatalog = supportsCatalog && !StringUtils.isNullOrEmpty(catalog) ? catalog : defaultCatalog;
         String filterSchema = supportsSchema && !StringUtils.isNullOrEmpty(schema) ? schema : defaultSchema;
         boolean includeAll = false;

         for(String table : StringUtils.splitTokens(tables, true, ',', true, true)) {
            if (table.equals("*")) {
               includeAll = true;
            } else {
               String[] parts = ParserUtils.parseQualifiedName(new TokenStream(table));
               if (onlyCatalogOrSchema && supportsCatalog) {
                  parts[0] = parts[1];
                  parts[1] = null;
               } else if (onlyCatalogOrSchema && supportsSchema) {
                  parts[0] = null;
               }

               // A provider with several catalogs needs the catalog either in the name or on the
               // connection; the check below applies the same rule to schemas.
               if (supportsCatalog && StringUtils.isNullOrEmpty(parts[0]) && StringUtils.isNullOrEmpty(this.connection.getCatalogName())) {
                  throw ExceptionFactory.create("Core", "The catalog needs to be specified in the TABLE or VIEW property.", new Object[0]);
               }

               if (supportsSchema && StringUtils.isNullOrEmpty(parts[1]) && StringUtils.isNullOrEmpty(this.connection.getSchemaName())) {
                  throw ExceptionFactory.create("Core", "The schema needs to be specified in the TABLE or VIEW property.", new Object[0]);
               }

               // a qualified name counts in the schema asked for or the connection's; without either, in the schema it names
               if ((parts[0] == null || StringUtils.isNullOrEmpty(filterCatalog) || StringUtils.equalsIgnoreCase(parts[0], filterCatalog)) && (parts[1] == null || StringUtils.isNullOrEmpty(filterSchema) || StringUtils.equalsIgnoreCase(parts[1], filterSchema))) {
                  parts[0] = parts[0] == null ? filterCatalog : parts[0];
                  parts[1] = parts[1] == null ? filterSchema : parts[1];
                  // Only the table part is upper-cased; the filled-in catalog and schema keep
                  // their case.
                  parts[2] = this.connection.settingsCache.upperCaseIdentifiers ? StringUtils.toUpper(parts[2]) : parts[2];
                  filtered.add(new TableMetadata(parts[0], parts[1], parts[2], addTables ? "TABLE" : "VIEW", null, null, false, null));
               }
            }
         }

         return includeAll;
      }
   }
}
