/*
 * Answers queries against virtual system tables by building an in-memory table object per request
 * instead of sending SQL to a data source. executeQuery inspects the parsed SELECT, picks a table
 * implementation by its table name, gives it the column layout found through the resolver set by
 * setTableResolver, then runs it and logs the outcome. Transaction and catalog methods are no-ops
 * or return empty arrays. The constructor's catalogs feed the table objects: schema data for most
 * tables, user data for the privilege tables.
 */
package DortaVio;

import java.util.Hashtable;

class InformationSchemaHandler implements MetadataReader, SystemTableHandler {
   /**
    * Replaced by setConnection; it is handed to new requests and, cast to Connection2, to the
    * evaluator for SELECTs without FROM.
    */
   private DbConnection  connection;
   private final DatabaseCatalog users;
   private final SchemaCatalog     cx;
   /**
    * Not set by the constructor, so setTableResolver must be called before executeQuery reaches a
    * table branch, since each branch asks it for that table's columns.
    */
   private ScriptedSchemaMetadata          dp;
   /**
    * Extra tables keyed by normalized name, consulted only when no built-in name matches.
    */
   private final Hashtable<String, SystemTableBase> systemTables;
   private final String                    sourceName;
   private final EventLogger              logger;
   
   /**
    * Stores the collaborators as given; the table resolver is left unset and the database map
    * empty until later calls fill them.
    */
   public InformationSchemaHandler(DbConnection cnn, DatabaseCatalog users, SchemaCatalog cx, Hashtable<String, SystemTableBase> st, String sourceName, EventLogger logger) {
      
      this.connection = cnn;
      this.users = users;
      this.cx = cx;
      this.systemTables = st;
      this.sourceName = sourceName;
      this.logger = logger;
   }
   
   public void setTableResolver(ScriptedSchemaMetadata db) {
      this.dp = db;
   }

   /**
    * Keys are upper-cased on add and remove so names match regardless of case; adding a name again
    * replaces the earlier handle, and a null name throws.
    */
   private final Hashtable<String, DatabaseHandle> databases = new Hashtable<String, DatabaseHandle>();

   /**
    * Adds a database of the server to the ones the schema describes.
    */
   public void addDatabase(String name, DatabaseHandle handle) {
      databases.put(name.toUpperCase(), handle);
   }

   /**
    * Removes a database of the server from the ones the schema describes.
    */
   public void removeDatabase(String name) {
      databases.remove(name.toUpperCase());
   }
   
   @Override
   public ClauseVisitor executeStatement(QueryStatement request) throws Exception {        
      QueryPushdown as = new QueryPushdown();
      return as.analyzeQuery(request);
   }

   @Override
   public ClauseVisitor executeUpdate(QueryStatement request) throws Exception {        
      // Unlike executeStatement, updates go through analyzeDefault.
      QueryPushdown as = new QueryPushdown();
      return as.analyzeDefault(request);
   }

   @Override
   public DbConnection getConnection() {
      return connection;
   }
   
   @Override
   public void setConnection(DbConnection cxn) {
      connection = cxn;
   }

   @Override
   public boolean hasMoreResults() throws Exception {
      return false;
   }

   @Override
   public void setAutoCommit(boolean value) throws Exception {
   }

   @Override
   public void open() throws Exception {
   }

   @Override
   public void beginTransaction() throws Exception {
   }

   @Override
   public void commit() throws Exception {
   }

   @Override
   public int getIsolationLevel () throws Exception {
      return 0;
   }

   @Override
   public void setIsolationLevel(int value) throws Exception {
   }

   @Override
   public void rollback() throws Exception {
   }

   /**
    * These metadata lookups return empty arrays rather than null, so callers can iterate them
    * without checks.
    */
   @Override
   public CatalogMetadata[] getCatalogs() throws Exception {
      return new CatalogMetadata[0];
   }

   @Override
   public SchemaMetadata[] getSchemas(String name) throws Exception {
      return new SchemaMetadata[0];
   }

   @Override
   public TableMetadata[] getTables(String catalog, String schemaPattern, String procedureNamePattern, String [] parameterNamePatterns) throws Exception {
      return new TableMetadata[0];
   }

   public TableMetadata[] getTables(String catalog, String schemaPattern, String name) throws Exception {
      return new TableMetadata[0];
   }

   @Override
   public ColumnInfo2[] getColumns(String catalog, String schemaPattern, String tableNamePattern) throws Exception {
      return new ColumnInfo2[0];
   }

   @Override
   public StatisticsMetadata[] getStatistics(String catalog, String schemaPattern, String tableNamePattern, int columnNamePatterns) throws Exception {
      return new StatisticsMetadata[0];
   }

   @Override
   public IndexMetadata[] getIndexes(String catalog, String schemaPattern, String tableName) throws Exception {
      return new IndexMetadata[0];
   }

   @Override
   public ProcedureMetadata[] getProcedures(String parentCatalog, String parentSchema, String parentTable) throws Exception {
      return new ProcedureMetadata[0];
   }

   @Override
   public ProcedureParameter[] getProcedureParameters(String catalog, String schemaPattern, String procedureNamePattern) throws Exception {   
      return new ProcedureParameter[0];
   }

   @Override
   public QueryRequest createRequest(QueryStatement statement) throws Exception {   
      // Builds the request from the current connection; rows are produced only by executeQuery, as
      // execute returns null.
      return new DefaultQueryRequest(connection, statement);
   }

   @Override
   public QueryResult execute(QueryRequest request) throws Exception {
      // Returns null; results come only from executeQuery.
      return null;
   }

   @Override
   public ResultSetWrapper executeQuery(QueryRequest request, ColumnList2 parameters, int cache) throws Exception {
      QueryStatement qr = request.getStatement();
      ParsedStatement ps = qr.getParsedStatement();
      
      // Statements without a SELECT get an empty result with no columns instead of an error.
      if (null == ps || null == ps.getSelect()) {
         return new EmptySystemTable(new ColumnMeta[0]).execute(); 
      }
      
      // A SELECT with no FROM is evaluated directly in mode 1 against the current connection,
      // which must be a Connection2 or the cast fails; prepare runs before execute.
      if (null == ps.getSelect().getFrom()) {
         SelectEvaluator r = new SelectEvaluator();
         r.setConnection((Connection2) connection);
         r.setStatement(ps);
         r.setMode(1);
         r.prepare();
         return r.execute(parameters);
      }

      SystemTableBase vt = null;
      // Statement text used only in log messages: the original SQL when kept, otherwise the parsed
      // statement formatted in the MySQL dialect.
      final String defaultDb = (qr.getParsedStatement().getSql() != null) ? qr.getParsedStatement().getSql() : ExpressionFormatter.forDialect("MySQL").format(qr.getParsedStatement().getStatement());
      // Start time for the elapsed milliseconds reported in the success log.
      final long st = System.currentTimeMillis();
      final String t = ps.getSelect().getTableName();
      // Walking the SELECT with the filter visitor extracts a database name and a filter string;
      // which table objects receive them varies by branch below.
      final SystemTableFilter p = new SystemTableFilter(t);
            ps.getSelect().accept(p);
      final String dbName = p.getDatabaseName();
      final String filter = p.getFilter();      
      
      // Names compare case-insensitively, so 'tables' and 'TABLES' select the same object. Each
      // branch fetches that table's column layout under INFORMATION_SCHEMA through dp; tables with
      // no data source use EmptySystemTable, returning no rows but the right column shape.
      if (StringUtils.equalsIgnoreCase("SCHEMATA", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "SCHEMATA"));
         vt = new SchemataTable(ps.getSelect(), cx, meta);
      } else 
      if (StringUtils.equalsIgnoreCase("TABLES", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "TABLES"));
         vt = new TablesTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
      } else 
      if (StringUtils.equalsIgnoreCase("VIEWS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "VIEWS"));
         vt = new ViewsTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
      } else 
      if (StringUtils.equalsIgnoreCase("COLUMNS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "COLUMNS"));
         vt = new ColumnsTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
         vt.setFilter(filter);
      } else
      if (StringUtils.equalsIgnoreCase("TRIGGERS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "TRIGGERS"));
         vt = new EmptySystemTable(meta);
      } else
      if (StringUtils.equalsIgnoreCase("STATISTICS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "STATISTICS"));
         vt = new StatisticsTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
         vt.setFilter(filter);
      } else 
      if (StringUtils.equalsIgnoreCase("ROUTINES", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "ROUTINES"));
         vt = new RoutinesTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
      } else
      if (StringUtils.equalsIgnoreCase("PARAMETERS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "PARAMETERS"));
         vt = new ProcedureParametersTable2(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
         vt.setFilter(filter);
      } else  
      if (StringUtils.equalsIgnoreCase("REFERENTIAL_CONSTRAINTS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "REFERENTIAL_CONSTRAINTS"));
         vt = new EmptySystemTable(meta);
      } else 
      if (StringUtils.equalsIgnoreCase("KEY_COLUMN_USAGE", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "KEY_COLUMN_USAGE"));
         vt = new KeyColumnUsageTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
         vt.setFilter(filter);
      } else 
      if (StringUtils.equalsIgnoreCase("TABLE_CONSTRAINTS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "TABLE_CONSTRAINTS"));
         vt = new TableConstraintsTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
         vt.setFilter(filter);
      } else 
      if (StringUtils.equalsIgnoreCase("User", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "User"));
         // The user and privilege tables read from the user catalog rather than the schema
         // catalog.
         vt = new UserTable(ps.getSelect(), users, meta);
      } else 
      if (StringUtils.equalsIgnoreCase("db", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "db"));
         vt = new DbPrivilegesTable(ps.getSelect(), users, meta);
      } else 

      if (StringUtils.equalsIgnoreCase("tables_priv", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "tables_priv"));
         vt = new EmptySystemTable(meta);
      } else 
      if (StringUtils.equalsIgnoreCase("columns_priv", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "columns_priv"));
         vt = new EmptySystemTable(meta);
      } else 
      if (StringUtils.equalsIgnoreCase("procs_priv", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "procs_priv"));
         vt = new EmptySystemTable(meta);
      } else   

      if (StringUtils.equalsIgnoreCase("proc", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "proc"));
         vt = new ProceduresTable(ps.getSelect(), cx, meta);
         vt.setDatabase(dbName);
      } else   
      if (StringUtils.equalsIgnoreCase("CHARACTER_SETS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "CHARACTER_SETS"));
         vt = new CharacterSetList(meta);
      } else 
      if (StringUtils.equalsIgnoreCase("COLLATIONS", t)) { 
         ColumnMeta[] meta = MetadataUtil.toColumnMeta(dp.getColumns(null, "INFORMATION_SCHEMA", "COLLATIONS"));
         vt = new CollationsProvider(meta);
      } else 

      if (systemTables.containsKey(StringUtils.normalize(t))) {
         vt = systemTables.get(StringUtils.normalize(t));
      }

      // An unknown table produces a localized error quoting the statement, formatted in the MySQL
      // dialect when the original SQL text is empty.
      if (null == vt) {
         String sql = ps.getSql();
         if (StringUtils.isNullOrEmpty(sql)) {
            sql = ExpressionFormatter.forDialect("MySQL").format(ps.getStatement());
         }
         throw LocalizedMessages.error("INFORMATION_SCHEMA", "The SQL statement '{0}' is not supported.", new Object[] { sql });
      }

      // The same logger and source name used for the messages below are passed to the table
      // object.
      vt.setLogger(logger);
      vt.setSource(sourceName);
      
      try {
         // Success is logged at level 2 with the affected count and elapsed time, failure at level
         // 0 with error code and message; the exception is rethrown unchanged so callers still see
         // it.
         ResultSetWrapper rs = vt.execute();
         if (logger != null) {
            logger.log(2, sourceName, 
               Messages.format("The {0} was successful: {1} affected results ({2} ms).", new Object[] {
                  "system query [" + QueryHandler.stripLineBreaks(defaultDb) + "]", Integer.valueOf(rs.getAffectedCount()), (System.currentTimeMillis() - st) }));
         }      
         return rs;
      } catch (Exception ex) {
         if (logger != null) {
            logger.log(0, sourceName, 
               Messages.format("The {0} failed: {1}. Error: {2}.", new Object[] {
                  "system query [" + QueryHandler.stripLineBreaks(defaultDb) + "]", StringUtils.getErrorCode(ex) + " - " + StringUtils.getErrorMessage(ex)}));
         }
         throw ex;
      }
   }

   @Override
   public void flush() throws Exception {
   }

   @Override
   public void close() throws Exception {
   }

   @Override
   public void reset() throws Exception {
   }

   /**
    * Returns null: there is no underlying reader to delegate to.
    */
   @Override
   public MetadataReader getDelegate() throws Exception {
      return null;
   }

   @Override
   public void cancel(QueryRequest reader) throws Exception {
   }

}
