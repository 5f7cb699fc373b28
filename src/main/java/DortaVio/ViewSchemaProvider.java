/*
 * Exposes locally defined views as schema metadata. View names and queries are read lazily from a
 * named source and returned as the schema list. A view's columns are found by running its query
 * for one row, and a reference to a view is rewritten into a nested select. Create, alter and drop
 * rewrite the whole store and then clear the cached state, so the next call reloads it. Providers
 * are shared per connection string through a static table.
 */
package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;

class ViewSchemaProvider
  extends MetadataProvider2
{
  private String sourceName;
  private boolean hasSource;
  private Connection2 connection;
  /**
   * viewNames and viewQueries are parallel arrays sharing an index. Both are null before
   * loadDefinitions runs and again after clearCache.
   */
  private String[] viewNames;
  private String[] viewQueries;
  /**
   * Indexed like viewNames; each view's row is filled the first time listTables asks for it.
   */
  private ColumnInfo2[][] columnCache;
  private static final int MODE_CREATE = 0;
  private static final int MODE_ALTER = 1;
  private static final int MODE_DROP = 2;
  private static Hashtable<String, ViewSchemaProvider> instances;
  
  // One provider is kept per connection key.
  public static ViewSchemaProvider getInstance(Connection2 connection, String sourceName)
  {
    if (instances == null) {
      instances = new Hashtable();
    }
    ViewSchemaProvider p = null;
    // The key is only the connection string, so a later call with a different sourceName gets the
    // earlier provider and its original source.
    String key = connection.getConnectionString();
    if (instances.containsKey(key))
    {
      p = instances.get(key);
    }
    else
    {
      p = new ViewSchemaProvider(connection, sourceName);
      instances.put(key, p);
    }
    return p;
  }
  
  public ViewSchemaProvider(Connection2 connection, String sourceName)
  {
    this.connection = connection;
    this.sourceName = sourceName;
    // isConnected reports this flag, which is true only for a non-empty source name.
    if (StringUtils.isNotEmpty(sourceName)) {
      this.hasSource = true;
    } else {
      this.hasSource = false;
    }
  }
  
  @Override
  public String[] listSchemas(String catalog)
    throws Exception
  {
    loadDefinitions();
    return this.viewNames;
  }
  
  @Override
  public ColumnInfo2[] listTables(String catalog, String schema, String table)
    throws Exception
  {
    loadDefinitions();
    if (StringUtils.isEmpty(table)) {
      // An empty table name or a name that is not a view yields null, not an empty array.
      return null;
    }
    int idx = StringUtils.indexOf(this.viewNames, table);
    if (idx < 0) {
      return null;
    }
    if (this.columnCache == null) {
      // Allocated for the current view count; clearCache nulls it together with the names, so
      // their lengths stay in step.
      this.columnCache = new ColumnInfo2[this.viewNames.length][];
    }
    ColumnInfo2[] result = this.columnCache[idx];
    if (result == null)
    {
      // Runs the view query once per view; the result is cached until the next create, alter or
      // drop.
      ColumnInfo2[] cis = retrieveViewColumns(this.viewQueries[idx]);
      boolean su = this.connection.options.normalizeIdentifierCase;
      result = new ColumnInfo2[cis.length];
      if (su)
      {
        // Catalog, schema, table and each column name are case-normalized only when the connection
        // option is set. Each copy keeps the source column's type details but carries the caller's
        // names.
        catalog = StringUtils.normalizeCase(catalog);
        schema = StringUtils.normalizeCase(schema);
        table = StringUtils.normalizeCase(table);
      }
      for (int i = 0; i < cis.length; i++)
      {
        ColumnInfo2 ci = cis[i];
        String columnName = ci.getColumnName();
        if (su) {
          columnName = StringUtils.normalizeCase(columnName);
        }
        result[i] = ColumnInfo2.copyOf(ci, ci.getOrdinal(), catalog, schema, table, table, columnName, columnName, ci.getCharset(), ci.getLength(), ci.getType(), ci.getFlags(), ci.getDecimals(), ci.getDefaultValue(), ci.getTypeName(), ci.getPrecision(), ci.getScale(), ci.getDisplaySize(), ci.getJavaClassName(), ci.isNullable(), ci.isAutoIncrement(), ci.isReadOnly());
      }
      this.columnCache[idx] = result;
    }
    return result;
  }
  
  @Override
  public TableRef2 resolveSchema(TableRef2 tableRef)
    throws Exception
  {
    loadDefinitions();
    int idx = StringUtils.indexOf(this.viewNames, tableRef.getTableName());
    if (idx < 0) {
      // Names that are not views pass through unchanged, so ordinary tables are unaffected.
      return tableRef;
    }
    ParsedStatement statement = parseViewQuery(this.viewQueries[idx]);
    
    // The replacement keeps alias, hints, column aliases, position and options but carries the
    // parsed select. For view V, the new name is "NESTED_QUERYV".
    String viewName = "NESTED_QUERY" + tableRef.getTableName();
    return new TableRef2(tableRef.getCatalog(), tableRef.getSchema(), viewName, tableRef.getAlias(), tableRef.getHints(), tableRef.getColumnAliases(), statement.getSelect(), tableRef.getPosition(), tableRef.getOptions());
  }
  
  @Override
  public boolean isConnected()
  {
    return this.hasSource;
  }
  
  private ColumnInfo2[] retrieveViewColumns(String viewQuery)
    throws Exception
  {
    ResultSetWrapper reader = null;
    SelectEvaluator executor = null;
    try
    {
      ParsedStatement statement = parseViewQuery(viewQuery);
      executor = new SelectEvaluator();
      executor.setConnection(this.connection);
      executor.setStatement(statement);
      // Only the column list of the result is used, so a single row is enough.
      executor.setMaxRows(1);
      executor.prepare();
      
      executor.setMode(2);
      ColumnList2 columns = new ColumnList2();
      
      reader = executor.execute(columns);
      return reader.getColumns();
    }
    catch (SqlException ex)
    {
      // Only SqlException is wrapped; any other exception propagates unchanged.
      throw ExceptionFactory.create("CustomizedSchemaDataContext", "Retrieving view columns failed.", ex, new Object[0]);
    }
    finally
    {
      // Runs on success and failure alike, closing the reader before the executor.
      if (reader != null) {
        reader.close();
      }
      if (executor != null) {
        executor.close();
      }
    }
  }
  
  private void loadDefinitions()
    throws Exception
  {
    // Loads only once; later calls reuse the arrays until clearCache nulls them. Without a source,
    // both arrays are empty.
    if (this.viewNames == null) {
      if (StringUtils.isNotEmpty(this.sourceName))
      {
        ViewReader reader = new ViewReader(this.sourceName, this.connection);
        reader.open();
        ArrayList<String> viewNameList = new ArrayList();
        ArrayList<String> viewQueryList = new ArrayList();
        while (reader.next())
        {
          // Appending both lists in read order keeps name index a matched to query index a.
          viewNameList.add(reader.getViewName());
          viewQueryList.add(reader.getViewQuery());
        }
        this.viewNames = viewNameList.toArray(new String[0]);
        this.viewQueries = viewQueryList.toArray(new String[0]);
      }
      else
      {
        this.viewNames = new String[0];
        this.viewQueries = new String[0];
      }
    }
  }
  
  private ParsedStatement parseViewQuery(String viewQuery)
    throws Exception
  {
    // Checks run in order: null query, parse error, non-select statement, then name clash.
    if (viewQuery == null) {
      throw ExceptionFactory.create("ViewDefinition", "The defined query is null.", new Object[0]);
    }
    ParsedStatement ps = ParsedStatement.parse(viewQuery);
    if (ps.error != null) {
      throw ExceptionFactory.create("ViewDefinition", "Invalid view query. Query:{0}, Error:{1}", new Object[] { ps.getSql(), StringUtils.describeError(ps.error) });
    }
    if (ps.getSelect() == null) {
      throw ExceptionFactory.create("ViewDefinition", "The view query must be a select query. Query:{0}.", new Object[] { ps.getSql() });
    }
    // A view may not reference a table that has the name of a defined view.
    ColumnList trefs = TableRefCollector.collect(ps.getStatement());
    int size = trefs.size();
    for (int a = 0; a < size; a++)
    {
      TableRef2 t = (TableRef2)trefs.get(a);
      // Every table the query references is compared by namesEqual with every view name. A view
      // selecting from another view's name is therefore rejected.
      for (int b = 0; b < this.viewNames.length; b++)
      {
        String d = this.viewNames[b];
        if (StringUtils.namesEqual(d, t.getTableName())) {
          throw ExceptionFactory.create("ViewDefinition", "The defined view name is same with table name. View Name:{0}. ", new Object[] { d });
        }
      }
    }
    return ps;
  }
  
  @Override
  public void addRecord(String viewname, Clause definition)
    throws Exception
  {
    // The modes are 0 for create, 1 for alter and 2 for drop, matching MODE_CREATE, MODE_ALTER and
    // MODE_DROP.
    executeDdl(0, viewname, definition);
  }
  
  @Override
  public void updateRecord(String viewname, Clause definition)
    throws Exception
  {
    executeDdl(1, viewname, definition);
  }
  
  @Override
  public void dropObject(String object)
    throws Exception
  {
    executeDdl(2, object, null);
  }
  
  // Rewrites the whole view store with the created, altered or dropped view applied.
  private void executeDdl(int mode, String viewName, Clause viewQuery)
    throws Exception
  {
    loadDefinitions();
    int idx = indexOfView(viewName);
    // Create requires the view to be absent, while alter and drop require it to exist; -1 means
    // not found.
    if (mode == 0)
    {
      if (idx != -1) {
        throw ExceptionFactory.create("CustomizedSchemaDataContext", "CREATE LOCAL VIEW failed. The local view already exists. View: {0}", new Object[] { viewName });
      }
    }
    else if (mode == 1)
    {
      if (idx == -1) {
        throw ExceptionFactory.create("CustomizedSchemaDataContext", "ALTER LOCAL VIEW failed. The local view does not exist. View: {0}", new Object[] { viewName });
      }
    }
    else if ((mode == 2) && 
      (idx == -1)) {
      throw ExceptionFactory.create("CustomizedSchemaDataContext", "DROP LOCAL VIEW failed. The local view does not exist. View: {0}", new Object[] { viewName });
    }
    ViewWriter writer = null;
    try
    {
      String queryStr = null;
      if (viewQuery != null) {
        // For drop the definition is null, so queryStr stays null and is never written.
        queryStr = ExpressionFormatter.getInstance().format(viewQuery);
      }
      writer = new ViewWriter(this.sourceName, this.connection);
      writer.open();
      // Rewrites all views in their stored order. At idx, alter writes the new query and drop
      // writes nothing. Dropping B from A, B, C writes A, then C.
      for (int a = 0; a < this.viewNames.length; a++) {
        if (idx == a)
        {
          if (mode == 1) {
            writer.writeView(this.viewNames[a], queryStr);
          }
        }
        else {
          writer.writeView(this.viewNames[a], this.viewQueries[a]);
        }
      }
      if (mode == 0) {
        // A created view is appended after all existing ones.
        writer.writeView(viewName, queryStr);
      }
    }
    finally
    {
      if (writer != null) {
        writer.close();
      }
    }
    // Reached only if writing completed. If the writer throws, the old cached arrays are kept.
    clearCache();
  }
  
  private void clearCache()
  {
    this.viewNames = null;
    this.viewQueries = null;
    this.columnCache = null;
  }
  
  private int indexOfView(String viewName)
  {
    // Before anything is loaded, viewNames is null and the result is -1.
    if (this.viewNames != null) {
      for (int a = 0; a < this.viewNames.length; a++) {
        if (StringUtils.namesEqual(viewName, this.viewNames[a])) {
          return a;
        }
      }
    }
    return -1;
  }
}
