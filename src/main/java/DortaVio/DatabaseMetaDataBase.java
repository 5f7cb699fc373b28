package DortaVio;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * The driver's java.sql.DatabaseMetaData: what the driver supports, and the catalogs, schemas, tables,
 * columns, keys, indexes and procedures, read with queries of the system tables (sys_tables,
 * sys_tablecolumns...) of the connection.
 */
public abstract class DatabaseMetaDataBase implements DatabaseMetaData {

  protected final JdbcConnection2 connection;

  public DatabaseMetaDataBase(JdbcConnection2 connection) {
    this.connection = connection;
  }

  /** Runs a query of the system tables on the connection. */
  protected ResultSet query(String sql) throws SQLException {
    Statement statement = connection.createStatement();
    return statement.executeQuery(sql);
  }

  /** A query that returns the given columns and no rows. */
  protected ResultSet emptyResult(String[] columnNames, int[] columnTypes) throws SQLException {
    return connection.createClassFactory().createResultSet(new EmptyReader(columnNames, columnTypes), connection);
  }

  /** Appends a condition on a column for a JDBC pattern ("%" and "_" wildcards); null matches all. */
  protected static void addPattern(StringBuilder where, String column, String pattern) {
    if (pattern == null || "%".equals(pattern)) {
      return;
    }
    where.append(where.length() == 0 ? " WHERE " : " AND ");
    boolean like = pattern.indexOf('%') >= 0 || pattern.indexOf('_') >= 0;
    where.append('[').append(column).append(']').append(like ? " LIKE " : " = ").append(literal(pattern));
  }

  /** Appends an equality condition; null matches all, "" matches the rows without a value. */
  protected static void addEquals(StringBuilder where, String column, String value) {
    if (value == null) {
      return;
    }
    where.append(where.length() == 0 ? " WHERE " : " AND ");
    if (value.length() == 0) {
      where.append("([").append(column).append("] IS NULL OR [").append(column).append("] = '')");
    } else {
      where.append('[').append(column).append("] = ").append(literal(value));
    }
  }

  protected static String literal(String value) {
    return "'" + value.replace("'", "''") + "'";
  }

  public boolean allProceduresAreCallable() throws SQLException {
    return true;
  }

  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  public String getURL() throws SQLException {
    return CosmosDbDriverInfo.urlPrefix + connection.engine.getLoggableConnectionString();
  }

  public String getUserName() throws SQLException {
    return StringUtils.defaultIfNull(connection.engine.getProperty("user"), "");
  }

  public boolean isReadOnly() throws SQLException {
    return connection.isReadOnly();
  }

  public String getDriverName() throws SQLException {
    return CosmosDbDriverInfo.getDriverInfo("Product");
  }

  public String getIdentifierQuoteString() throws SQLException {
    return "\"";
  }

  public String getSQLKeywords() throws SQLException {
    return "";
  }

  public String getNumericFunctions() throws SQLException {
    return "ABS,ACOS,ASIN,ATAN,ATN2,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,ROUND,SIGN,SIN,SQRT,SQUARE,TAN,TRUNC";
  }

  public String getStringFunctions() throws SQLException {
    return "CONCAT,CONTAINS,ENDSWITH,INDEX_OF,LEFT,LENGTH,LOWER,LTRIM,REPLACE,REPLICATE,REVERSE,RIGHT,RTRIM,STARTSWITH,SUBSTRING,UPPER";
  }

  public String getSystemFunctions() throws SQLException {
    return "";
  }

  public String getTimeDateFunctions() throws SQLException {
    return "CURRENT_TIMESTAMP,NOW";
  }

  public String getSearchStringEscape() throws SQLException {
    return "\\";
  }

  public String getExtraNameCharacters() throws SQLException {
    return "";
  }

  public String getSchemaTerm() throws SQLException {
    return "schema";
  }

  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  public String getCatalogTerm() throws SQLException {
    return "catalog";
  }

  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  public int getDefaultTransactionIsolation() throws SQLException {
    return Connection.TRANSACTION_NONE;
  }

  public int getResultSetHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public int getDatabaseMajorVersion() throws SQLException {
    return getDriverMajorVersion();
  }

  public int getDatabaseMinorVersion() throws SQLException {
    return getDriverMinorVersion();
  }

  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }

  public int getJDBCMinorVersion() throws SQLException {
    return 0;
  }

  public int getSQLStateType() throws SQLException {
    return DatabaseMetaData.sqlStateSQL;
  }

  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  public Connection getConnection() throws SQLException {
    return connection;
  }

  public boolean supportsTransactionIsolationLevel(int level) throws SQLException {
    return level == Connection.TRANSACTION_NONE;
  }

  public boolean supportsResultSetType(int type) throws SQLException {
    return type == ResultSet.TYPE_FORWARD_ONLY || type == ResultSet.TYPE_SCROLL_INSENSITIVE;
  }

  public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
    return supportsResultSetType(type) && concurrency == ResultSet.CONCUR_READ_ONLY;
  }

  public boolean supportsResultSetHoldability(int holdability) throws SQLException {
    return holdability == ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  public boolean supportsConvert(int fromType, int toType) throws SQLException {
    return true;
  }

  public ResultSet getCatalogs() throws SQLException {
    return query("SELECT [CatalogName] AS TABLE_CAT FROM [sys_catalogs]");
  }

  public ResultSet getSchemas() throws SQLException {
    return getSchemas(null, null);
  }

  public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addPattern(where, "SchemaName", schemaPattern);
    return query("SELECT [SchemaName] AS TABLE_SCHEM, [CatalogName] AS TABLE_CATALOG FROM [sys_schemas]" + where);
  }

  public ResultSet getTableTypes() throws SQLException {
    return query("SELECT [Name] AS TABLE_TYPE FROM [sys_tabletypes]");
  }

  public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
      throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addPattern(where, "SchemaName", schemaPattern);
    addPattern(where, "TableName", tableNamePattern);
    if (types != null && types.length > 0) {
      where.append(where.length() == 0 ? " WHERE " : " AND ").append("[TableType] IN (");
      for (int i = 0; i < types.length; i++) {
        where.append(i > 0 ? ", " : "").append(literal(types[i]));
      }
      where.append(')');
    }
    return query("SELECT [CatalogName] AS TABLE_CAT, [SchemaName] AS TABLE_SCHEM, [TableName] AS TABLE_NAME, "
        + "[TableType] AS TABLE_TYPE, [Description] AS REMARKS FROM [sys_tables]" + where);
  }

  public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern,
      String columnNamePattern) throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addPattern(where, "SchemaName", schemaPattern);
    addPattern(where, "TableName", tableNamePattern);
    addPattern(where, "ColumnName", columnNamePattern);
    return query("SELECT [CatalogName] AS TABLE_CAT, [SchemaName] AS TABLE_SCHEM, [TableName] AS TABLE_NAME, "
        + "[ColumnName] AS COLUMN_NAME, [DataType] AS DATA_TYPE, [DataTypeName] AS TYPE_NAME, "
        + "[Length] AS COLUMN_SIZE, [NumericScale] AS DECIMAL_DIGITS, [NumericPrecision] AS NUM_PREC_RADIX, "
        + "[IsNullable] AS NULLABLE, [Description] AS REMARKS, [Ordinal] AS ORDINAL_POSITION, "
        + "[IsAutoIncrement] AS IS_AUTOINCREMENT, [IsGeneratedColumn] AS IS_GENERATEDCOLUMN FROM [sys_tablecolumns]"
        + where);
  }

  public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addEquals(where, "SchemaName", schema);
    addEquals(where, "TableName", table);
    return query("SELECT [CatalogName] AS TABLE_CAT, [SchemaName] AS TABLE_SCHEM, [TableName] AS TABLE_NAME, "
        + "[ColumnName] AS COLUMN_NAME, [KeySeq] AS KEY_SEQ, [KeyName] AS PK_NAME FROM [sys_primarykeys]" + where);
  }

  private ResultSet foreignKeys(String pkCatalog, String pkSchema, String pkTable, String fkCatalog,
      String fkSchema, String fkTable) throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "ReferencedCatalogName", pkCatalog);
    addEquals(where, "ReferencedSchemaName", pkSchema);
    addEquals(where, "ReferencedTableName", pkTable);
    addEquals(where, "CatalogName", fkCatalog);
    addEquals(where, "SchemaName", fkSchema);
    addEquals(where, "TableName", fkTable);
    return query("SELECT [ReferencedCatalogName] AS PKTABLE_CAT, [ReferencedSchemaName] AS PKTABLE_SCHEM, "
        + "[ReferencedTableName] AS PKTABLE_NAME, [ReferencedColumnName] AS PKCOLUMN_NAME, "
        + "[CatalogName] AS FKTABLE_CAT, [SchemaName] AS FKTABLE_SCHEM, [TableName] AS FKTABLE_NAME, "
        + "[ColumnName] AS FKCOLUMN_NAME, [ForeignKeyName] AS FK_NAME, [PrimaryKeyName] AS PK_NAME "
        + "FROM [sys_foreignkeys]" + where);
  }

  public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
    return foreignKeys(null, null, null, catalog, schema, table);
  }

  public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
    return foreignKeys(catalog, schema, table, null, null, null);
  }

  public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable,
      String foreignCatalog, String foreignSchema, String foreignTable) throws SQLException {
    return foreignKeys(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
  }

  public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
      throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addEquals(where, "SchemaName", schema);
    addEquals(where, "TableName", table);
    if (unique) {
      where.append(where.length() == 0 ? " WHERE " : " AND ").append("[IsUnique] = 'True'");
    }
    return query("SELECT [CatalogName] AS TABLE_CAT, [SchemaName] AS TABLE_SCHEM, [TableName] AS TABLE_NAME, "
        + "[IsUnique] AS NON_UNIQUE, [IndexName] AS INDEX_NAME, [Type] AS TYPE, "
        + "[Ordinal_Position] AS ORDINAL_POSITION, [ColumnName] AS COLUMN_NAME, [SortOrder] AS ASC_OR_DESC "
        + "FROM [sys_indexes]" + where);
  }

  public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
      throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addPattern(where, "SchemaName", schemaPattern);
    addPattern(where, "ProcedureName", procedureNamePattern);
    return query("SELECT [CatalogName] AS PROCEDURE_CAT, [SchemaName] AS PROCEDURE_SCHEM, "
        + "[ProcedureName] AS PROCEDURE_NAME, [Description] AS REMARKS FROM [sys_procedures]" + where);
  }

  public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern,
      String columnNamePattern) throws SQLException {
    StringBuilder where = new StringBuilder();
    addEquals(where, "CatalogName", catalog);
    addPattern(where, "SchemaName", schemaPattern);
    addPattern(where, "ProcedureName", procedureNamePattern);
    addPattern(where, "ColumnName", columnNamePattern);
    return query("SELECT [CatalogName] AS PROCEDURE_CAT, [SchemaName] AS PROCEDURE_SCHEM, "
        + "[ProcedureName] AS PROCEDURE_NAME, [ColumnName] AS COLUMN_NAME, [Direction] AS COLUMN_TYPE, "
        + "[DataType] AS DATA_TYPE, [DataTypeName] AS TYPE_NAME, [NumericPrecision] AS PRECISION, "
        + "[Length] AS LENGTH, [NumbericScale] AS SCALE, [IsNullable] AS NULLABLE, [Description] AS REMARKS, "
        + "[Ordinal] AS ORDINAL_POSITION FROM [sys_procedureparameters]" + where);
  }

  public ResultSet getTypeInfo() throws SQLException {
    return query("SELECT * FROM [sys_datatypes]");
  }

  public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
    return emptyResult(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" }, null);
  }

  public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return emptyResult(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "GRANTOR", "GRANTEE", "PRIVILEGE", "IS_GRANTABLE" }, null);
  }

  public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
    return emptyResult(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, null);
  }

  public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException {
    return emptyResult(new String[] { "SCOPE", "COLUMN_NAME", "DATA_TYPE", "TYPE_NAME", "COLUMN_SIZE", "BUFFER_LENGTH", "DECIMAL_DIGITS", "PSEUDO_COLUMN" }, null);
  }

  public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
    return emptyResult(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "CLASS_NAME", "DATA_TYPE", "REMARKS", "BASE_TYPE" }, null);
  }

  public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
    return emptyResult(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "SUPERTYPE_CAT", "SUPERTYPE_SCHEM", "SUPERTYPE_NAME" }, null);
  }

  public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
    return emptyResult(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "SUPERTABLE_NAME" }, null);
  }

  public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
    return emptyResult(new String[] { "TYPE_CAT", "TYPE_SCHEM", "TYPE_NAME", "ATTR_NAME", "DATA_TYPE", "ATTR_TYPE_NAME", "ATTR_SIZE" }, null);
  }

  public ResultSet getClientInfoProperties() throws SQLException {
    return emptyResult(new String[] { "NAME", "MAX_LEN", "DEFAULT_VALUE", "DESCRIPTION" }, null);
  }

  public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
    return emptyResult(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "REMARKS", "FUNCTION_TYPE", "SPECIFIC_NAME" }, null);
  }

  public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
    return emptyResult(new String[] { "FUNCTION_CAT", "FUNCTION_SCHEM", "FUNCTION_NAME", "COLUMN_NAME", "COLUMN_TYPE", "DATA_TYPE", "TYPE_NAME" }, null);
  }

  public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
    return emptyResult(new String[] { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "DATA_TYPE", "COLUMN_SIZE" }, null);
  }

  public boolean isCatalogAtStart() throws SQLException {
    return true;
  }

  public boolean usesLocalFiles() throws SQLException {
    return true;
  }

  public boolean usesLocalFilePerTable() throws SQLException {
    return true;
  }

  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  public boolean storesMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return true;
  }

  public boolean supportsColumnAliasing() throws SQLException {
    return true;
  }

  public boolean nullPlusNonNullIsNull() throws SQLException {
    return true;
  }

  public boolean supportsConvert() throws SQLException {
    return true;
  }

  public boolean supportsTableCorrelationNames() throws SQLException {
    return true;
  }

  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return true;
  }

  public boolean supportsOrderByUnrelated() throws SQLException {
    return true;
  }

  public boolean supportsGroupBy() throws SQLException {
    return true;
  }

  public boolean supportsGroupByUnrelated() throws SQLException {
    return true;
  }

  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return true;
  }

  public boolean supportsLikeEscapeClause() throws SQLException {
    return true;
  }

  public boolean supportsNonNullableColumns() throws SQLException {
    return true;
  }

  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return true;
  }

  public boolean supportsCoreSQLGrammar() throws SQLException {
    return true;
  }

  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return true;
  }

  public boolean supportsOuterJoins() throws SQLException {
    return true;
  }

  public boolean supportsFullOuterJoins() throws SQLException {
    return true;
  }

  public boolean supportsLimitedOuterJoins() throws SQLException {
    return true;
  }

  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return true;
  }

  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return true;
  }

  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return true;
  }

  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return true;
  }

  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return true;
  }

  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return true;
  }

  public boolean supportsStoredProcedures() throws SQLException {
    return true;
  }

  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return true;
  }

  public boolean supportsSubqueriesInExists() throws SQLException {
    return true;
  }

  public boolean supportsSubqueriesInIns() throws SQLException {
    return true;
  }

  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return true;
  }

  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return true;
  }

  public boolean supportsUnion() throws SQLException {
    return true;
  }

  public boolean supportsUnionAll() throws SQLException {
    return true;
  }

  public boolean supportsBatchUpdates() throws SQLException {
    return true;
  }

  public boolean supportsNamedParameters() throws SQLException {
    return true;
  }

  public boolean supportsGetGeneratedKeys() throws SQLException {
    return true;
  }

  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return true;
  }

  public boolean nullsAreSortedLow() throws SQLException {
    return true;
  }

  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return true;
  }

  public boolean nullsAreSortedHigh() throws SQLException {
    return false;
  }

  public boolean nullsAreSortedAtStart() throws SQLException {
    return false;
  }

  public boolean nullsAreSortedAtEnd() throws SQLException {
    return false;
  }

  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return false;
  }

  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return false;
  }

  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return false;
  }

  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  public boolean supportsPositionedDelete() throws SQLException {
    return false;
  }

  public boolean supportsPositionedUpdate() throws SQLException {
    return false;
  }

  public boolean supportsSelectForUpdate() throws SQLException {
    return false;
  }

  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return false;
  }

  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return false;
  }

  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return false;
  }

  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return false;
  }

  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return false;
  }

  public boolean supportsTransactions() throws SQLException {
    return false;
  }

  public boolean supportsMultipleTransactions() throws SQLException {
    return false;
  }

  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return false;
  }

  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return false;
  }

  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return false;
  }

  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }

  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  public boolean supportsSavepoints() throws SQLException {
    return false;
  }

  public boolean supportsMultipleOpenResults() throws SQLException {
    return false;
  }

  public boolean supportsStatementPooling() throws SQLException {
    return false;
  }

  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }

  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }

  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean ownDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean ownInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean othersDeletesAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean othersInsertsAreVisible(int type) throws SQLException {
    return false;
  }

  public boolean updatesAreDetected(int type) throws SQLException {
    return false;
  }

  public boolean deletesAreDetected(int type) throws SQLException {
    return false;
  }

  public boolean insertsAreDetected(int type) throws SQLException {
    return false;
  }

  public int getMaxBinaryLiteralLength() throws SQLException {
    return 0;
  }

  public int getMaxCharLiteralLength() throws SQLException {
    return 0;
  }

  public int getMaxColumnNameLength() throws SQLException {
    return 0;
  }

  public int getMaxColumnsInGroupBy() throws SQLException {
    return 0;
  }

  public int getMaxColumnsInIndex() throws SQLException {
    return 0;
  }

  public int getMaxColumnsInOrderBy() throws SQLException {
    return 0;
  }

  public int getMaxColumnsInSelect() throws SQLException {
    return 0;
  }

  public int getMaxColumnsInTable() throws SQLException {
    return 0;
  }

  public int getMaxConnections() throws SQLException {
    return 0;
  }

  public int getMaxCursorNameLength() throws SQLException {
    return 0;
  }

  public int getMaxIndexLength() throws SQLException {
    return 0;
  }

  public int getMaxSchemaNameLength() throws SQLException {
    return 0;
  }

  public int getMaxProcedureNameLength() throws SQLException {
    return 0;
  }

  public int getMaxCatalogNameLength() throws SQLException {
    return 0;
  }

  public int getMaxRowSize() throws SQLException {
    return 0;
  }

  public int getMaxStatementLength() throws SQLException {
    return 0;
  }

  public int getMaxStatements() throws SQLException {
    return 0;
  }

  public int getMaxTableNameLength() throws SQLException {
    return 0;
  }

  public int getMaxTablesInSelect() throws SQLException {
    return 0;
  }

  public int getMaxUserNameLength() throws SQLException {
    return 0;
  }

  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return false;
  }

  @SuppressWarnings("unchecked")
  public <T> T unwrap(Class<T> iface) throws SQLException {
    if (iface.isInstance(this)) {
      return (T) this;
    }
    throw ExceptionMapper.fromMessage(ExceptionFactory.format("Feature is not supported."));
  }

  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this);
  }

  /** A reader of the given columns (VARCHAR unless typed) that has no rows. */
  static class EmptyReader implements DataReader {
    private final ColumnInfo[] columns;

    EmptyReader(String[] names, int[] types) {
      columns = new ColumnInfo[names.length];
      for (int i = 0; i < names.length; i++) {
        columns[i] = new NamedColumn(names[i], types == null ? Types.VARCHAR : types[i]);
      }
    }

    public boolean next() {
      return false;
    }

    public void close() {
    }

    public ColumnInfo[] getColumns() {
      return columns;
    }

    public int getColumnCount() {
      return columns.length;
    }

    public Object getObject(int index) throws Exception {
      throw new SqlException("ResultSetException", "There is no current row.");
    }

    public Object getObject(int index, int type) throws Exception {
      return getObject(index);
    }

    public int getRowCount() {
      return 0;
    }
  }

  /** A column of a metadata result known by its name and type only. */
  static class NamedColumn extends ColumnInfo {
    private final int type;

    NamedColumn(String name, int type) {
      this.name = name;
      this.type = type;
    }

    public String getCatalog() {
      return null;
    }

    public String getSchema() {
      return null;
    }

    public String getTable() {
      return null;
    }

    public int getDataType() {
      return type;
    }

    public int getScale() {
      return 0;
    }

    public String getAttribute(String key) {
      return null;
    }
  }
}
