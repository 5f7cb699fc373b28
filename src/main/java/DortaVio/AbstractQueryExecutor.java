/*
 * An abstract base for an executor that reads database metadata and runs queries: subclasses
 * supply connection handling, metadata listing and executeQuery, and this base supplies the steps
 * they share. A statement runs through executeStatement: its kind becomes a request type, options
 * and an optional slicer rewrite it, openPageIterator picks a paging strategy through the lazily
 * built SchemaLocator, and createResultSet turns the pages into a ResultSetWrapper with column
 * metadata. Procedure calls get their inputs from getParameterValues and their result columns from
 * buildColumnInfo. The executor registers itself as listener on every result set it builds, so
 * onResult can attach next-page tokens. The ignore-type list, dialect and locator are built on
 * first use and then reused, all derived from the settings current at that moment.
 */
package DortaVio;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Methods that have a parent reader hand requests to it first. The abstract members are left to
 * subclasses, which must implement the connection lifecycle and metadata queries.
 */
public abstract class AbstractQueryExecutor
  implements MetadataReader, WarningListener
{
  static LogLevelTag LOG = new LogLevelTag(1, "GenerateSchemaFiles");
  public static final int ROW_NONE = 0;
  public static final int ROW_ONE = 1;
  public static final int ROW_TWO = 2;
  public static final int ROW_THREE = 3;
  public static final int ROW_FOUR = 4;
  /**
   * Passed as the last argument when a ParallelPageReader is built.
   */
  public static final int NO_LIMIT = -1;
  public static final int OPTION_16 = 16;
  public static final int OPTION_256 = 256;
  public static final int OPTION_4096 = 4096;
  public static final int OPTION_65536 = 65536;
  public static final int OPTION_1048576 = 1048576;
  public static final int OPTION_16777216 = 16777216;
  /**
   * Handed to each SchemaLocator that getHttpRequester creates.
   */
  protected DateRangeContext connection;
  protected MetadataReader parent;
  /**
   * Starts as the context's settings and can be swapped by setSettings. Every later read,
   * including request creation and the paging choice, uses the current value.
   */
  protected Connection2 settings;
  /**
   * Stays null until the first filterIgnoredType call, which fills it once from the ignoretypes
   * property; an empty list means nothing is filtered.
   */
  private ArrayList<String> ignoreTypes = null;
  /**
   * Resolved once by getDialect and reused, even if the settings change afterwards.
   */
  private DialectRegistry dialectRegistry;
  /**
   * Built on first use by getHttpRequester and shared by every fetch, schema lookup and page
   * iterator this executor opens.
   */
  private SchemaLocator httpRequester = null;
  /**
   * buildColumnInfo skips this exact key, compared case-insensitively, when it derives columns
   * from result rows.
   */
  public static final String ROWS_NEXT_TOKEN = "rows@next";
  
  /**
   * The settings are taken from the context here. The master may be null; then createRequest
   * builds a default request, getCursor returns null and releaseRequest does nothing.
   */
  protected AbstractQueryExecutor(DateRangeContext context, MetadataReader master)
  {
    this.connection = context;
    this.settings = context.getSettings();
    this.parent = master;
  }
  
  /**
   * The cast throws ClassCastException for any other DbConnection type. The ignore-type list and
   * the dialect already cached from earlier settings are kept.
   */
  public void setSettings(DbConnection psettings)
  {
    this.settings = ((Connection2)psettings);
  }
  
  @Override
  public MetadataReader getParent()
  {
    return this.parent;
  }
  
  @Override
  public abstract boolean isOpen()
    throws Exception;
  
  public abstract void open(boolean paramBoolean)
    throws Exception;
  
  /**
   * Equivalent to open(false).
   */
  public void open()
    throws Exception
  {
    open(false);
  }
  
  @Override
  public abstract void close()
    throws Exception;
  
  @Override
  public abstract void commit()
    throws Exception;
  
  @Override
  public abstract void rollback()
    throws Exception;
  
  @Override
  public abstract int getTimeout()
    throws Exception;
  
  @Override
  public abstract void setTimeout(int paramInt)
    throws Exception;
  
  @Override
  public abstract void refresh()
    throws Exception;
  
  @Override
  public abstract CatalogMetadata[] getCatalogs()
    throws Exception;
  
  @Override
  public abstract SchemaMetadata[] getSchemas(String paramString)
    throws Exception;
  
  @Override
  public abstract TableMetadata[] getTables(String paramString1, String paramString2, String paramString3, String[] paramArrayOfString)
    throws Exception;
  
  @Override
  public abstract ColumnInfo2[] getColumns(String paramString1, String paramString2, String paramString3)
    throws Exception;
  
  @Override
  public abstract StatisticsMetadata[] getStatistics(String paramString1, String paramString2, String paramString3, int paramInt)
    throws Exception;
  
  @Override
  public abstract IndexMetadata[] getIndexes(String paramString1, String paramString2, String paramString3)
    throws Exception;
  
  @Override
  public abstract ProcedureMetadata[] getProcedures(String paramString1, String paramString2, String paramString3)
    throws Exception;
  
  @Override
  public abstract ProcedureParameter[] getProcedureParameters(String paramString1, String paramString2, String paramString3)
    throws Exception;
  
  @Override
  public QueryRequest createRequest(QueryStatement statement)
    throws Exception
  {
    // The parent may return null, which also falls through to the default request built from this
    // executor's current settings.
    QueryRequest ret = null;
    if (this.parent != null) {
      ret = this.parent.createRequest(statement);
    }
    if (ret == null) {
      ret = new DefaultQueryRequest(this.settings, statement);
    }
    return ret;
  }
  
  @Override
  public ResultCursor getCursor(QueryRequest request)
    throws Exception
  {
    // With no parent there is no cursor source, so callers must handle a null result.
    if (this.parent != null) {
      return this.parent.getCursor(request);
    }
    return null;
  }
  
  @Override
  public abstract ResultSetWrapper executeQuery(QueryRequest paramQueryRequest, ColumnList2 paramColumnList2, int paramInt)
    throws Exception;
  
  @Override
  public abstract void clearCache()
    throws Exception;
  
  @Override
  public abstract void cancel()
    throws Exception;
  
  @Override
  public abstract void reset()
    throws Exception;
  
  @Override
  public void onResult(Object data)
    throws Exception
  {
    // Only update results that carry a page iterator are changed; every other object is ignored.
    // The result inside must be a ResultWrapper, or the cast throws.
    if ((data instanceof UpdateResult2))
    {
      UpdateResult2 result = (UpdateResult2)data;
      PageIterator iter = result.getPageIterator();
      if (iter != null)
      {
        PropertyBag bag = DocumentUtils.newResult();
        // The iterator's next-page token is exposed on the result's page info under NextPageToken.
        bag.set("NextPageToken", iter.getNextPageToken());
        ResultWrapper rs = (ResultWrapper)result.getResult();
        rs.setPageInfo(bag);
      }
    }
  }
  
  /**
   * Required by WarningListener, but page changes need no handling here.
   */
  @Override
  public void onNextPage(ValueHolder3 nextpage)
    throws Exception
  {}
  
  /**
   * Locates the schema script for the owner and, if a schema table is found, runs it so that a
   * RowCollector gathers its rows. If no schema is found, nothing is executed and the collector's
   * rows are returned as they are.
   */
  public List<PropertyBag> getSchemaRows(String owner, boolean swagger)
    throws Exception
  {
    Hashtable options = new Hashtable();
    // The "@info" option is the one that getInfo and getInfoOptions also use.
    options.put("@info", "1");
    
    PagedQuery query = PagedQuery.create(getSchemaFilePath(owner, swagger), options);
    
    SchemaLocator requester = getHttpRequester();
    RowCollector collector = new RowCollector();
    SchemaTable schema = requester.locateObject((String)query.getRequestObject());
    if (schema != null) {
      // Execution has to happen before applyRecord, since applyRecord receives the context that
      // execute returns.
      requester.applyRecord((QueryContext2) requester.execute(query, collector), schema);
    }
    return collector.getRows();
  }
  
  /**
   * Calls fetchRows with no request, statement or columns, with options 0, request type 1 and the
   * info call type, so every page is drained before returning.
   */
  public List<PropertyBag> getInfo(String schemaname)
    throws Exception
  {
    Hashtable options = new Hashtable();
    options.put("@info", "1");
    return fetchRows(null, null, null, 0, schemaname, options, 1, CallType.CALL_INFO);
  }
  
  public DbConnection getSettings()
  {
    return this.settings;
  }
  
  @Override
  public void releaseRequest(QueryRequest request)
    throws Exception
  {
    if (this.parent != null) {
      this.parent.releaseRequest(request);
    }
  }
  
  /**
   * A name with a dot is treated as already having an extension. Example: location "/data/" and
   * name "orders" with swagger false gives "/data/orders.rsb", while "orders.rsd" gives
   * "/data/orders.rsd".
   */
  protected String getSchemaFilePath(String schemaname, boolean swagger)
  {
    if (schemaname.indexOf('.') >= 0) {
      return resolvePath(this.settings.getLocation(), schemaname);
    }
    return resolvePath(this.settings.getLocation(), schemaname) + (swagger ? ".rsd" : ".rsb");
  }
  
  /**
   * For request type 4 the name comes, in order, from the procedure, the target, or the third part
   * of the statement text split as a table name. Otherwise it comes from the table source. If none
   * applies the result is "". Splitting errors propagate.
   */
  protected static String getTableName(ParsedStatement stmt, int requestType)
    throws Exception
  {
    if (requestType == 4)
    {
      if (stmt.getProcedure() != null) {
        return stmt.getProcedure().getName();
      }
      if (stmt.getTarget() != null) {
        return stmt.getTarget().getName();
      }
      String[] parts = ParserUtils.splitTableName(new TokenStream(stmt.getText()));
      if (parts.length >= 3) {
        return parts[2];
      }
      return "";
    }
    if (stmt.getTableSource() != null) {
      return stmt.getTableSource().getName();
    }
    return "";
  }
  
  /**
   * Returns null when the argument matches an ignored entry, compared in lower case, or when "*"
   * is listed; otherwise the argument comes back unchanged. Example: ignoretypes "BLOB,json" makes
   * "Json" return null and "Text" return "Text".
   */
  protected String filterIgnoredType(String columnName)
    throws SqlException
  {
    String newName = columnName;
    // The property is parsed only once, on the first call. A missing or empty property leaves the
    // list empty, so no later call filters anything.
    if (this.ignoreTypes == null)
    {
      this.ignoreTypes = new ArrayList();
      String ignoretypes = this.settings.getProperty("ignoretypes");
      if (ignoretypes != null) {
        if (!ignoretypes.equals(""))
        {
          // Lowercasing the entries here and the argument at the comparison makes matching
          // case-insensitive.
          ignoretypes = ignoretypes.toLowerCase();
          try
          {
            String[] tmptypes = StringUtils.split(ignoretypes, ',');
            for (int iii = 0; iii < tmptypes.length; iii++) {
              this.ignoreTypes.add(tmptypes[iii]);
            }
          }
          catch (Exception soex)
          {
            // A split failure is reported as an invalid connection property that quotes the
            // lowercased value.
            throw ExceptionFactory.create("InvalidConnectionProperty", "Incorrect value for the connection property Ignore Types. It must be a comma-separated string of types. The following value was provided: [{0}].", soex, new Object[] { ignoretypes });
          }
        }
      }
    }
    if ((this.ignoreTypes.size() > 0) && (
      (this.ignoreTypes.contains("*")) || (this.ignoreTypes.contains(columnName.toLowerCase())))) {
      newName = null;
    }
    if (newName == null) {
      newName = null;
    }
    return newName;
  }
  
  /**
   * When SupportsMultipleSchemas is true, or the schema setting is null or empty, a fixed default
   * dialect name is used; otherwise the schema setting names the dialect. The registry found is
   * cached for later calls.
   */
  protected DialectRegistry getDialect()
    throws SqlException
  {
    if (this.dialectRegistry == null)
    {
      String dialect;
      if (this.settings.getBooleanSetting(ConfigKey.SupportsMultipleSchemas, false)) {
        dialect = "CosmosDB";
      } else {
        dialect = this.settings.getSchema();
      }
      if (StringUtils.isNullOrEmpty(dialect)) {
        dialect = "CosmosDB";
      }
      this.dialectRegistry = DialectRegistry.forName(dialect);
    }
    return this.dialectRegistry;
  }
  
  /** Adds a name and its value to a column's extra information (a list of names each followed by its value). */
  protected void addProperty(List properties, String name, String value)
  {
    properties.add(name);
    properties.add(value);
  }
  
  /**
   * Parameter values are only collected for request type 4 or for call statements; for every other
   * statement an empty table is returned. Keys are the caller's parameter names, and values are
   * strings or array elements.
   */
  protected Hashtable getParameterValues(QueryStatement statement, ColumnList2 params)
    throws SqlException
  {
    ParsedStatement stmt = statement.getParsedStatement();
    
    Hashtable param_values = new Hashtable();
    if ((statement.getRequestType() == 4) || (stmt.isCall()))
    {
      ValueConverter sysConverter = this.settings.getOutputConverter();
      ValueConverter rawConverter = this.settings.getInputConverter();
      
      TableRef2 ref = null;
      // With no procedure and no target, the catalog, schema and table come from splitting the
      // statement text. If that parse throws, the whole text becomes a single table name.
      if ((stmt.getProcedure() == null) && (stmt.getTarget() == null))
      {
        String[] tableparts = null;
        try
        {
          tableparts = ParserUtils.splitTableName(new TokenStream(stmt.getText()));
        }
        catch (Exception parsex)
        {
          ref = new TableRef2(stmt.getText());
        }
        if (ref == null) {
          ref = new TableRef2(tableparts[0], tableparts[1], tableparts[2]);
        }
      }
      else
      {
        ref = stmt.getTableSource().getTableRef();
      }
      ProcedureParameter[] callParamInfo = new ProcedureParameter[0];
      ColumnSet proc_params = new ColumnSet();
      // When the parameter metadata lookup fails, the exception is logged and binding continues
      // with no known parameters. Every value then uses the VARCHAR/255 defaults.
      try
      {
        callParamInfo = this.settings.getProcedureParameters(ref.getCatalog(), ref.getSchema(), ref.getTable());
      }
      catch (Exception ex)
      {
        this.settings.logException(ex, 0);
      }
      // only input (1) and input/output (2) parameters are bound
      for (ProcedureParameter p : callParamInfo) {
        if ((DatabaseMetaData.procedureColumnIn == p.getDirection()) || (DatabaseMetaData.procedureColumnInOut == p.getDirection())) {
          proc_params.add(p);
        }
      }
      // A null parameter list is allowed and yields an empty table. Entries whose name or value is
      // null are skipped.
      for (int i = 0; (params != null) && (i < params.size()); i++)
      {
        Param p0 = params.get(i);
        if ((p0.getName() != null) && (p0.getValue() != null))
        {
          // The part after '#' is dropped only for the metadata lookup. Example: "ids#2" is looked
          // up as "ids", but a string value is still stored under "ids#2".
          int hashIndex = p0.getName().indexOf('#');
          String paramname = hashIndex > -1 ? p0.getName().substring(0, hashIndex) : p0.getName();
          int pos = proc_params.indexOf(paramname);
          int paramDatatype = Types.VARCHAR;
          int paramPrecision = 255;
          if (pos > -1)
          {
            paramDatatype = proc_params.get(pos).getDataType();
            paramPrecision = proc_params.get(pos).getPrecision();
          }
          Object param_value = p0.getValue();
          String tmp_value = param_value.toString();
          if ((param_value instanceof String))
          {
            // String values for decimal, double, float and timestamp parameters are parsed with
            // the input converter and reformatted with the output converter. If parsing fails, the
            // original string is kept.
            if ((Types.DECIMAL == paramDatatype) || (Types.DOUBLE == paramDatatype) || (Types.FLOAT == paramDatatype) || (Types.TIMESTAMP == paramDatatype)) {
              try
              {
                tmp_value = sysConverter.format(rawConverter.parse((String)param_value, paramDatatype, paramPrecision));
              }
              catch (Exception localException1) {}
            } else {
              tmp_value = (String)param_value;
            }
            param_values.put(p0.getName(), tmp_value);
          }
          else if ((param_value instanceof PropertyBag))
          {
            // An array value becomes numbered entries under the base name. Example: three
            // array_value items for "ids" become ids#1, ids#2 and ids#3.
            PropertyBag bag = (PropertyBag)param_value;
            int length = bag.getValueCount("array_value");
            for (int cnt = 0; cnt < length; cnt++) {
              param_values.put(paramname + "#" + (cnt + 1), bag.getValue("array_value", cnt));
            }
          }
          else
          {
            // Values that are neither strings nor property bags are turned into strings by the
            // output converter.
            tmp_value = sysConverter.format(p0.getValue());
            param_values.put(p0.getName(), tmp_value);
          }
        }
      }
    }
    return param_values;
  }
  
  /**
   * Runs one statement and returns its result set; the page iterator opened here belongs to that
   * result set unless an error occurs.
   */
  protected ResultSetWrapper executeStatement(QueryRequest request, QueryStatement statement, ColumnList2 columns, int options, String reqObject, Hashtable params)
    throws Exception
  {
    int requestType = 0;
    int currType = statement.getRequestType();
    ParsedStatement stmt = statement.getParsedStatement();
    // Calls and request-type-4 statements keep request type 0. Otherwise UPDATE/MERGE map to 2,
    // INSERT/UPSERT to 1, DELETE to 3 and GETDELETED to 4, and anything else stays 0.
    if ((currType != 4) && (!stmt.isCall())) {
      if ((stmt.getStatementType() == StatementType.UPDATE) || (stmt.getStatementType() == StatementType.MERGE)) {
        requestType = 2;
      } else if ((stmt.getStatementType() == StatementType.INSERT) || (stmt.getStatementType() == StatementType.UPSERT)) {
        requestType = 1;
      } else if (stmt.getStatementType() == StatementType.DELETE) {
        requestType = 3;
      } else if (stmt.getStatementType() == StatementType.GETDELETED) {
        requestType = 4;
      }
    }
    PageIterator page_iterator = null;
    try
    {
      // Pages are fetched for the rewritten statement, but createResultSet receives the original
      // statement, so table and column resolution follow the text the caller gave.
      QueryStatement rewritten = ColumnCatalog.applyOptions(statement, this.settings.getOptions());
      
      Class clazz = (Class)this.settings.getValue(ConfigKey.QuerySlicer);
      // The QuerySlicer setting holds a class that is instantiated through its no-argument
      // constructor on every call.
      QueryRewriter qslicer = clazz == null ? null : (QueryRewriter)clazz.newInstance();
      if (qslicer == null)
      {
        page_iterator = openPageIterator(request, rewritten, columns, options, requestType, reqObject, params);
      }
      else
      {
        QueryStatement[] reqs = qslicer.rewrite(this.settings, rewritten);
        // Several rewritten statements are read through one MultiQueryPageIterator. A null or
        // empty rewrite falls back to a single iterator.
        if ((reqs != null) && (reqs.length > 0)) {
          page_iterator = new MultiQueryPageIterator(this, request, reqs, columns, options, requestType, reqObject, params);
        } else {
          page_iterator = openPageIterator(request, rewritten, columns, options, requestType, reqObject, params);
        }
      }
      return createResultSet(statement, options, page_iterator);
    }
    catch (Exception ex)
    {
      // On any failure, including one inside createResultSet, an iterator that was already opened
      // is closed before the exception is rethrown.
      if (page_iterator != null) {
        page_iterator.close();
      }
      throw ex;
    }
  }
  
  /**
   * Picks where the column metadata comes from, in this order: the iterator's column definitions,
   * the procedure's columns for calls, the select clause, or, for deletes, the DELETEBY list or
   * the column map. Statements with no select or delete clause only return an affected-row count.
   */
  protected ResultSetWrapper createResultSet(QueryStatement statement, int options, PageIterator page_iterator)
    throws Exception
  {
    ParsedStatement stmt = statement.getParsedStatement();
    // Schema queries skip everything else and return a document reader, which is opened before it
    // is returned.
    if (ColumnCatalog.isSchemaQuery(statement, this.settings))
    {
      SchemaDocumentReader docReader = new SchemaDocumentReader(this.settings, page_iterator, stmt);
      docReader.open();
      return docReader;
    }
    TableRef2 ref = getTableRef(stmt, statement.getRequestType());
    int rowsAffected = -1;
    if (ref == null) {
      ref = new TableRef2("DUMMY");
    }
    List<PropertyBag> bags = null;
    BatchCursor budCursor = null;
    // A client page source gives no rows up front; a cursor-based one supplies a cursor instead.
    // For any other iterator the rows are read right away.
    if ((page_iterator instanceof ClientPageSource))
    {
      if (page_iterator.isCursorBased()) {
        budCursor = ((ClientPageSource)page_iterator).getCursor();
      }
    }
    else {
      bags = page_iterator.getRows();
    }
    // When the iterator reports update info, the rows are replaced by an empty list. The count
    // becomes 0 only if the statement has a table source and a SET, VALUES or WHERE clause;
    // otherwise it stays -1.
    if (page_iterator.getUpdateInfo() != null)
    {
      bags = new ArrayList();
      if ((stmt.getTableSource() != null) && ((stmt.getSetClause() != null) || (stmt.getValuesClause() != null) || (stmt.getWhereClause() != null))) {
        rowsAffected = 0;
      }
    }
    // A query for the last result is answered from the procedure runner, and nothing else below
    // runs.
    MetaResultSet lastResult = getLastResultInfo(stmt.getTableSource(), ref, statement.getObjectName());
    if (lastResult != null) {
      return lastResult;
    }
    List columnDefs = page_iterator.getColumnDefinitions();
    // A first row that carries "@affectedrows" is a count marker, not data. Example: a value of
    // "3" sets the count to 3 and removes that row; a value that does not parse gives -1.
    if ((bags != null) && (bags.size() > 0))
    {
      PropertyBag bag = bags.get(0);
      String val = bag.getValue("@affectedrows");
      if (!StringUtils.isNullOrEmpty(val))
      {
        rowsAffected = StringUtils.toInt(val, -1);
        bags.remove(0);
      }
    }
    Hashtable aliases = null;
    boolean schema_free = this.settings.getBooleanSetting(ConfigKey.FlexibleSchema, false);
    Clause schema;
    ResultColumnList metaData;
    if ((columnDefs != null) && (columnDefs.size() > 0))
    {
      ColumnInfo2[] cols = ResultSchemaBuilder.buildColumns(this.settings, ref.getTable(), columnDefs);
      schema = ResultSchemaBuilder.buildClause(cols, ref, false, stmt.getTableSource());
      metaData = new ResultColumnList(cols);
    }
    else if (stmt.isCall() && (bags != null))
    {
      // the columns of a procedure's result: its result columns, then the names the rows hold
      ColumnLocator info = buildColumnInfo(ref.getCatalog(), ref.getSchema(), ref.getTable(), bags);
      ColumnInfo2[] cols = new ColumnInfo2[info.getColumnCount()];
      for (int i = 0; i < cols.length; i++) {
        cols[i] = info.getColumn(i);
      }
      schema = ResultSchemaBuilder.buildClause(cols, ref, false, stmt.getTableSource());
      metaData = new ResultColumnList(cols);
    }
    else
    {
      if (stmt.getSelectClause() != null)
      {
        // The column map is keyed by lowercased table name and is also passed on to the wrapper as
        // its aliases.
        aliases = this.settings.getColumnMap(stmt.getTableSource());
        if (stmt.getSelectClause().isSelectAll()) {
          schema = LegacyFilter.expandColumns(stmt, aliases, null).getSelectClause();
        } else {
          schema = stmt.getSelectClause();
        }
      }
      else
      {
        // With neither a select nor a delete clause (an insert or update, for example), the rows
        // and count are stored in the result tracker and an empty result that carries only the
        // count is returned.
        if (stmt.getDeleteClause() == null)
        {
          storeResult(ref, bags, rowsAffected, statement.getObjectName());
          ResultWrapper emptyResult = new MetaResultSet(this.settings, null, null);
          emptyResult.setAffectedRows(rowsAffected);
          return emptyResult;
        }
        // Delete results always resolve their columns in flexible-schema mode, whatever the
        // FlexibleSchema setting says.
        schema_free = true;
        aliases = this.settings.getColumnMap(stmt.getTableSource());
        
        // columns listed in DELETEBY of the first row become the result columns
        StringBuilder sb = new StringBuilder();
        if (bags.size() > 0)
        {
          // Only the first row's DELETEBY value is read. Example: "Id,Name" on table orders builds
          // "SELECT [Id], [Name] FROM [orders]", and the select clause parsed from it becomes the
          // schema.
          String deleteby = bags.get(0).getValue("DELETEBY");
          if (!StringUtils.isNullOrEmpty(deleteby))
          {
            String[] fields = StringUtils.split(deleteby, true, ',');
            for (String field : fields)
            {
              if (sb.length() > 0) {
                sb.append(", ");
              }
              sb.append("[").append(field).append("]");
            }
          }
        }
        String aref = ref.getTable();
        if (sb.length() > 0)
        {
          StringBuilder delQuery = new StringBuilder();
          delQuery.append("SELECT ").append(sb.toString()).append(" FROM [").append(aref).append("]");
          
          ParsedStatement _stmt = ParsedStatement.parse(delQuery.toString());
          schema = _stmt.getSelectClause();
        }
        else
        {
          // With no DELETEBY columns, the result takes all columns that the column map lists for
          // the table.
          ResultColumnList rcols = (ResultColumnList)aliases.get(aref.toLowerCase());
          schema = ResultSchemaBuilder.buildStatement(rcols, aref, true, stmt.getTableSource()).getSelectClause();
        }
      }
      metaData = ResultSchemaBuilder.resolveColumns(this.settings, schema, aliases, schema_free);
    }
    ResultWrapper wrapper;
    // A cursor is streamed through ResultSetCursor. Rows held in memory use MetaResultSet, which
    // is the only wrapper that gets the join and column-naming options.
    if (budCursor != null)
    {
      wrapper = new ResultSetCursor(this.settings, schema, budCursor);
    }
    else
    {
      wrapper = new MetaResultSet(this.settings, schema, bags);
      boolean useFullColumnNames = this.settings.getBooleanSetting(ConfigKey.ADOOpsFullColumnNameForJoins, false);
      boolean useTableSuffix = this.settings.getBooleanSetting(ConfigKey.ADOOpsTableAliasAsPrefix, true);
      ((MetaResultSet)wrapper).setFullColumnNames(useFullColumnNames);
      ((MetaResultSet)wrapper).setTableAliasPrefix(useTableSuffix);
      ((MetaResultSet)wrapper).setJoin((stmt.getTableSource() != null) && (stmt.getTableSource().isJoin()));
    }
    wrapper.setMetaData(metaData);
    wrapper.setColumns(metaData.toArray());
    wrapper.setAffectedRows(rowsAffected);
    wrapper.setIgnoreTypeErrors(this.settings.getProperty("ignoretypeerrors"));
    wrapper.setAliases(aliases);
    
    // Pages are cached only when the options allow it, up to MaxCachePageCount (default 5); -1 is
    // passed otherwise.
    int cachePages = -1;
    if (QueryOptions.isCacheable(options)) {
      cachePages = this.settings.getInt(ConfigKey.MaxCachePageCount, 5);
    }
    ResultSetWrapper rs = new ResultSetBuilder(this.settings, wrapper).withPages(page_iterator, cachePages).build();
    // Registering this executor is what lets onResult attach next-page tokens to update results.
    rs.setListener(this);
    return rs;
  }
  
  /**
   * Returns null unless the statement asks for the last result. In that case it reads the
   * LastResultInfo table through the procedure runner and returns an empty result whose count is
   * the total.
   */
  private MetaResultSet getLastResultInfo(JoinVisitable stmt, TableRef2 ref, String reqObject)
    throws Exception
  {
    if (ColumnCatalog.isLastResultQuery(stmt))
    {
      ProcedureRunner runner = this.settings.getProcedureRunner();
      
      int countRows = 0;
      
      TableRef2 dummyRef = new TableRef2("LastResultInfo");
      
      QueryRequest request = null;
      ResultSetWrapper rs = null;
      try
      {
        request = runner.createRequest(dummyRef);
        rs = runner.getReader(dummyRef).executeQuery(request, null, 0);
        ColumnLocator finder = new ColumnLocator(rs.getColumns());
        int indexSuccess = finder.findColumn("Success", null);
        int indexAffectedRows = finder.findColumn("AffectedRows", null);
        // sum AffectedRows where present, otherwise count successful rows
        while (rs.next())
        {
          // The placeholder is never an Integer, so rows in a table without an AffectedRows column
          // fall through to the Success check.
          Object affected = new Object();
          if (indexAffectedRows >= 0) {
            affected = rs.getValue(indexAffectedRows, Types.INTEGER);
          }
          // Example: rows with AffectedRows 2, then null with Success true, then null with Success
          // false give 2 + 1 + 0 = 3.
          if ((affected instanceof Integer))
          {
            countRows += ((Integer)affected).intValue();
          }
          else if (indexSuccess >= 0)
          {
            Object success = rs.getValue(indexSuccess, Types.BOOLEAN);
            if (((success instanceof Boolean)) && (((Boolean)success).booleanValue() == true)) {
              countRows++;
            }
          }
        }
      }
      finally
      {
        // The reader and the request are closed even when reading throws.
        if (rs != null) {
          rs.close();
        }
        if (request != null) {
          request.close();
        }
      }
      MetaResultSet resultSet = new MetaResultSet(this.settings, null, null);
      resultSet.setAffectedRows(countRows);
      
      // The count is also stored in the result tracker, with no rows, under the caller's table and
      // request object.
      storeResult(ref, null, countRows, reqObject);
      
      return resultSet;
    }
    return null;
  }
  
  /**
   * For request type 4 the table is the third part of the statement text. Fewer parts, or no table
   * source for other types, give the "DUMMY" table.
   */
  private TableRef2 getTableRef(ParsedStatement stmt, int currType)
    throws Exception
  {
    if (currType == 4)
    {
      String[] parts = ParserUtils.splitTableName(new TokenStream(stmt.getText()));
      if (parts.length >= 3) {
        return new TableRef2(parts[2]);
      }
    }
    else if (stmt.getTableSource() != null)
    {
      return stmt.getTableSource().getTableRef();
    }
    return new TableRef2("DUMMY");
  }
  
  private void storeResult(TableRef2 ref, List<PropertyBag> bags, int count, String reqObject)
    throws SqlException
  {
    this.settings.getResultTracker().store(ref, reqObject, bags, count);
  }
  
  /**
   * Executes the query, then drains every page before returning, so all rows are held in memory.
   * If the drain collected errors, only the first one is thrown.
   */
  protected List<PropertyBag> fetchRows(QueryRequest request, QueryStatement statement, ColumnList2 columns, int options, Object reqObject, Hashtable params, int requestType, CallType calculatorType)
    throws Exception
  {
    RowCollector collector = new RowCollector();
    PagedQuery query = new PagedQuery(request, statement, columns, options, reqObject, requestType, calculatorType, params);
    
    SchemaLocator requester = getHttpRequester();
    // The collector is given to execute, but the rows returned are the ones the fetcher built from
    // the returned context.
    QueryContext2 context = (QueryContext2) requester.execute(query, collector);
    List<SqlException> exceptions = null;
    PageResult fetcher = createFetcher(context, reqObject, params);
    ResultDrainer drainer = new ResultDrainer(this.settings, fetcher);
    
    drainer.drain();
    exceptions = drainer.getErrors();
    if (exceptions.size() > 0) {
      throw exceptions.get(0);
    }
    return fetcher.getRows();
  }
  
  /**
   * The template path is the library's own directory if it holds .dll files, otherwise its bin
   * subdirectory if that holds .dll files. Any error while checking leaves the path null and the
   * driver is still created.
   */
  public static CosmosDbDriver createDriver(Connection2 settings)
    throws SqlException
  {
    String tpl_path = null;
    try
    {
      String install_path = StringUtils.getDirectoryName(settings.getLibraryPath());
      if (!StringUtils.isNullOrEmpty(install_path))
      {
        String tpl_path_overwrite = StringUtils.combinePath(install_path, "bin");
        if (StringUtils.listFiles(install_path, "*.dll").length != 0) {
          tpl_path = install_path;
        } else if ((StringUtils.directoryExists(tpl_path_overwrite)) && (StringUtils.listFiles(tpl_path_overwrite, "*.dll").length != 0)) {
          tpl_path = tpl_path_overwrite;
        }
      }
    }
    catch (Exception localException) {}
    CosmosDbDriver driver = new CosmosDbDriver(null, tpl_path, getLogProvider(), 8);
    
    return driver;
  }
  
  /**
   * Only null is replaced by the connection's catalog; an empty string is returned unchanged.
   */
  protected String getCatalogOrDefault(String catalog)
  {
    if (catalog == null) {
      catalog = this.settings.getCatalog();
    }
    return catalog;
  }
  
  /**
   * Only null is replaced by the connection's schema; an empty string is returned unchanged.
   */
  protected String getSchemaOrDefault(String schema)
  {
    if (schema == null) {
      schema = this.settings.getSchema();
    }
    return schema;
  }
  
  /**
   * One trailing "/" and then a trailing "db.rsc" are removed before joining. Example: "/data/"
   * with "orders" gives "/data/orders", and "/data" with "/orders" gives "/data/orders". An empty
   * base returns the entity name alone.
   */
  protected static String resolvePath(String dbPath, String entityName)
  {
    if (dbPath.endsWith("/")) {
      dbPath = dbPath.substring(0, dbPath.length() - 1);
    }
    if (dbPath.endsWith("db.rsc")) {
      dbPath = dbPath.substring(0, dbPath.length() - "db.rsc".length());
    }
    if (entityName.startsWith("/")) {
      return dbPath + entityName;
    }
    if (!StringUtils.isNullOrEmpty(dbPath)) {
      return dbPath + "/" + entityName;
    }
    return entityName;
  }
  
  /**
   * Public, mutable and shared: every caller of getInfoOptions gets this same table, so any change
   * made to it is seen by all of them.
   */
  public static Hashtable defaultInfo;
  
  protected static Hashtable getInfoOptions()
  {
    if (defaultInfo == null)
    {
      defaultInfo = new Hashtable();
      defaultInfo.put("@info", "1");
    }
    return defaultInfo;
  }
  
  // params holds header/value pairs in consecutive slots
  protected static void setHeader(List<String> params, String header, String value)
  {
    if ((StringUtils.isNullOrEmpty(header)) || (StringUtils.isNullOrEmpty(value))) {
      return;
    }
    if (params == null) {
      params = new ArrayList();
    }
    int pos = indexOfHeader(params, header);
    if (pos > -1)
    {
      params.set(pos + 1, value);
    }
    else
    {
      params.add(header);
      params.add(value);
    }
  }
  
  /**
   * Only even slots are compared, so a value is never mistaken for a header. The returned index
   * points at the header, and its value sits in the next slot.
   */
  protected static int indexOfHeader(List<String> params, String header)
  {
    int count = params.size();
    for (int i = 0; i < count; i = i + 1 + 1) {
      if (header.equalsIgnoreCase(params.get(i))) {
        return i;
      }
    }
    return -1;
  }
  
  private static ConnectionOptions getLogProvider()
  {
    return new ConnectionOptions();
  }
  
  /**
   * Always the legacy fetcher; fetchRows relies on this overload.
   */
  protected PageResult createFetcher(QueryContext2 context, Object reqObject, Hashtable params)
    throws SqlException
  {
    return new LegacyQueryFetcher(getHttpRequester(), context, reqObject, params);
  }
  
  /**
   * UseNewHttpApi picks the new-API fetcher; otherwise the paged fetcher also receives the virtual
   * table statement.
   */
  protected PageResult createFetcher(QueryContext2 context, Object reqObject, QueryStatement virtualTable, Hashtable params, ResultCallback fragmentWriter)
    throws SqlException
  {
    if (this.settings.getBooleanSetting(ConfigKey.UseNewHttpApi, false)) {
      return new NewApiFetcher(getHttpRequester(), context, reqObject, params, fragmentWriter);
    }
    return new PagedHttpFetcher(getHttpRequester(), context, reqObject, params, virtualTable, fragmentWriter);
  }
  
  /**
   * The paging mode is resolved for each statement. Client mode executes without a row collector;
   * buffered mode and every other mode use one, and any unmatched mode streams.
   */
  PageIterator createPageIterator(QueryStatement statement, PagedQuery query)
    throws SqlException
  {
    int mode = ((PagingMode)this.settings.getValue(ConfigKey.PagingMode, PagingMode.MODE_DEFAULT)).resolve(this.settings, statement);
    if (mode == PagingMode.MODE_CLIENT)
    {
      QueryContext2 context = (QueryContext2) getHttpRequester().execute(query, null);
      return new SimplePageIterator(this, this.settings, context, query.getRequest(), query.getStatement(), query.getColumns(), query.getRequestObject(), query.getParams());
    }
    if (mode == PagingMode.MODE_BUFFERED)
    {
      RowCollector collector = new RowCollector();
      QueryContext2 context = (QueryContext2) getHttpRequester().execute(query, collector);
      return new BufferedPageIterator(this, this.settings, context, query.getRequest(), query.getStatement(), query.getColumns(), query.getRequestObject(), query.getParams());
    }
    RowCollector collector = new RowCollector();
    QueryContext2 context = (QueryContext2) getHttpRequester().execute(query, collector);
    return new StreamingPageIterator(this, this.settings, context, query.getRequest(), query.getStatement(), query.getColumns(), query.getRequestObject(), query.getParams());
  }
  
  /**
   * Every query built here uses the table-data call type. Client paging takes priority over
   * parallel reading, which takes priority over the plain mode-based iterator.
   */
  PageIterator openPageIterator(QueryRequest request, QueryStatement statement, ColumnList2 columns, int options, int requestType, String reqObject, Hashtable params)
    throws SqlException
  {
    PageIterator iterator = null;
    PagedQuery query = null;
    query = new PagedQuery(request, statement, columns, options, reqObject, requestType, CallType.CALL_TABLE_DATA, params);
    if (this.settings.getBooleanSetting(ConfigKey.ClientPagingMode, false))
    {
      Clause clause = statement.getParsedStatement().getSelectClause();
      // A positive LIMIT skips the client-paged wrapper.
      if ((clause != null) && (clause.getLimit() > 0))
      {
        iterator = createPageIterator(statement, query);
      }
      else
      {
        // The cast requires the resolved paging mode to produce a ClientPageReader. The query is
        // then executed again for a second, simple iterator, and the two are combined.
        ClientPageReader source = (ClientPageReader)createPageIterator(statement, query);
        QueryContext2 context = (QueryContext2) getHttpRequester().execute(query, null);
        SimplePageIterator iter = new SimplePageIterator(this, this.settings, context, query.getRequest(), query.getStatement(), query.getColumns(), query.getRequestObject(), query.getParams());
        iterator = new ClientPagedIterator(this.settings, source, iter);
      }
    }
    else if ((this.settings.getInt(ConfigKey.ParallelLevel, 0) > 0) && (this.settings.getIntProperty("ParallelLevel", 0) > 1))
    {
      QueryContext2 context = (QueryContext2) getHttpRequester().execute(query, null);
      
      iterator = new ParallelPageReader(this, this.settings, context, query.getParams(), query.getRequest(), query.getStatement(), query.getColumns(), CallType.CALL_TABLE_DATA, 0, NO_LIMIT);
    }
    else
    {
      iterator = createPageIterator(statement, query);
    }
    return iterator;
  }
  
  /** The locator of the schema scripts the executor reads (see {@link #getHttpRequester()}). */
  public SchemaLocator getSchemaLocator()
  {
    return getHttpRequester();
  }
  
  /**
   * The locator is created on the first call from the connection context and this executor, and
   * reused afterwards.
   */
  SchemaLocator getHttpRequester()
  {
    if (this.httpRequester == null) {
      this.httpRequester = new SchemaLocator(this.connection, this);
    }
    return this.httpRequester;
  }
  
  /**
   * Procedure result columns (kind 6) come first, in metadata order. Then come names taken from
   * the rows: the first row's column-index keys in sorted order, or else every row's keys. All row
   * columns are strings numbered from 0.
   */
  private ColumnLocator buildColumnInfo(String catalog, String schema, String table, List<PropertyBag> bags)
    throws Exception
  {
    ColumnSet cols = this.settings.listProcedureParamSet(catalog, schema, table);
    List<ColumnInfo2> entries = new ArrayList();
    List<String> names = new ArrayList();
    if (cols.size() > 0) {
      for (int i = 0; i < cols.size(); i++) {
        if (cols.getKind(i) == 6)
        {
          String cat = cols.getCatalog(i);
          String sch = cols.getSchema(i);
          String tab = cols.getTable(i);
          String col = cols.getColumnName(i);
          int type = cols.getDataType(i);
          int size = cols.getPosition(i);
          String tmpTy = SqlTypes.normalizeTypeName(cols.getTypeName(i));
          
          entries.add(SqlTypes.createColumn(cat, sch, tab, col, type + "", size, tmpTy, false, true, null, "", "", "", false, null, false));
          names.add(col);
        }
      }
    }
    String cat = catalog;
    if (cat == null) {
      cat = this.settings.getCatalog();
    }
    String sch = schema;
    if (sch == null) {
      sch = this.settings.getSchema();
    }
    String col;
    int pos = 0;
    String alt_type = "2000";
    HashMap detInfo = null;
    if ((bags != null) && (bags.size() > 0)) {
      if (bags.get(0).getColumnIndex() != null) {
        detInfo = bags.get(0).getColumnIndex();
      }
    }
    if (detInfo != null)
    {
      MapKeyList keys = new MapKeyList(detInfo);
      keys.sort();
      for (int j = 0; j < keys.size(); j++)
      {
        col = keys.getKey(j);
        
        entries.add(SqlTypes.createColumn(cat, sch, table, col, alt_type, pos++, "string", false, true, null, "", "", "", false, null, false));
      }
    }
    else
    {
      for (PropertyBag b : bags)
      {
        String[] cs = b.getKeys();
        for (int j = 0; j < cs.length; j++)
        {
          col = cs[j];
          
          // Example: key "tag" holding two values gives the columns "tag#", "tag#1" and "tag#2".
          // In single-value mode it gives just "tag".
          int len = detInfo == null ? b.getValueCount(col) : 1;
          if (this.settings.isSingleValueMode()) {
            len = len > 0 ? 1 : 0;
          }
          if (len > 1)
          {
            String tmpName = col + "#";
            if (!containsName(names, tmpName))
            {
              entries.add(SqlTypes.createColumn(cat, sch, table, tmpName, alt_type, pos++, "string", false, true, null, "", "", "", false, null, false));
              names.add(tmpName);
            }
          }
          for (int k = 0; k < len; k++)
          {
            String tmp_col_name = "";
            if (len > 1) {
              tmp_col_name = col + "#" + StringUtils.valueOf(k + 1);
            } else {
              tmp_col_name = col;
            }
            // Names already present, compared case-insensitively, are not added again, so each
            // column appears once.
            if ((!StringUtils.equalsIgnoreCase(tmp_col_name, "rows@next")) && 
              (!containsName(names, tmp_col_name)))
            {
              entries.add(SqlTypes.createColumn(cat, sch, table, tmp_col_name, alt_type, pos++, "string", false, true, null, "", "", "", false, null, false));
              
              names.add(tmp_col_name);
            }
          }
        }
      }
    }
    ColumnInfo2[] entries_arr = entries.toArray(new ColumnInfo2[entries.size()]);
    return new ColumnLocator(entries_arr);
  }
  
  /**
   * A case-insensitive linear scan.
   */
  private boolean containsName(List<String> names, String col)
  {
    for (String name : names) {
      if (StringUtils.equalsIgnoreCase(name, col)) {
        return true;
      }
    }
    return false;
  }
  
  private boolean isSchemaResult(List<PropertyBag> bags)
  {
    if ((bags != null) && (bags.size() > 0))
    {
      PropertyBag bag = bags.get(0);
      try
      {
        if (bag.getValue("@isschema") == null) {
          return false;
        }
        return true;
      }
      catch (RuntimeException localSqlException) {}
    }
    return false;
  }
  
  /**
   * Every statement type other than SELECT and GETDELETED counts as a modification, and so does a
   * null type.
   */
  private static boolean isModification(QueryStatement statement)
  {
    StatementType statementType = statement.getParsedStatement().getStatementType();
    if ((statementType != StatementType.SELECT) && (statementType != StatementType.GETDELETED)) {
      return true;
    }
    return false;
  }
}
