/*
 * Reads database metadata through a driver that describes itself in system tables (sys_catalogs,
 * sys_schemas, sys_tables, sys_tabletypes, sys_sqlinfo), and supports loading data through temp
 * tables, merges and UPSERT statements. When connect runs, it reads name/value capability rows
 * into the dialect info and sorts sys_tabletypes rows into table-type and view-type lists; reset
 * clears those lists. getTables uses the lists to keep only table and view rows when the caller
 * passes no types, and returns every sys_tables row until the lists are loaded. transfer works on
 * a copy of the options and turns off backup and column-alteration features that the driver's DDL
 * support cannot serve before handing the copy to the base class.
 */
package DortaVio;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class CDataGenericProvider extends AbstractDbAccess implements MetaDataProvider {

    /**
     * Row names in SYS_SQLINFO that loadCapabilities recognises; names are compared
     * case-insensitively, and a row with any other name is ignored.
     */
    private static final String SUPPORT_TRANSACTION_KEY = "support_transaction";
    private static final String SQL_CAP_KEY = "sql_cap";
    private static final String MERGE_ALWAYS_KEY = "merge_always";
    private static final String SUPPORTS_MULTIPLE_CATALOGS_KEY = "supports_multiple_catalogs";
    private static final String SUPPORTS_MULTIPLE_SCHEMAS_KEY = "supports_multiple_schemas";
    private static final String REPLICATION_SKIP_TABLES_KEY = "replication_skip_tables";
    private static final String REPLICATION_MIN_DATE_QUERY_KEY = "replication_min_date_query";
    private static final String REPLICATION_MIN_FUNCTION_KEY = "replication_min_function";
    private static final String REPLICATION_START_DATE_KEY = "replication_start_date";
    private static final String REPLICATION_MAX_DATE_QUERY_KEY = "replication_max_date_query";
    private static final String REPLICATION_MAX_FUNCTION_KEY = "replication_max_function";
    private static final String IGNORE_INTERVALS_ON_INITIAL_REPLICATE_KEY = "ignore_intervals_on_initial_replicate";
    private static final String CHECKCACHE_USE_PARENTID_KEY = "checkcache_use_parentid";
    private static final String REPLICATION_TIMECHECK_COLUMNS_KEY = "replication_timecheck_columns";

    /**
     * Type names whose sys_tabletypes TYPE is TABLE. Null until loadTableTypes finds at least one
     * table or view type, and set back to null by reset.
     */
    private String[] tableTypes;
    /**
     * Type names whose sys_tabletypes TYPE is VIEW. It is set together with tableTypes, so it can
     * be an empty array while tableTypes holds entries.
     */
    private String[] viewTypes;

    public CDataGenericProvider(DbConnection settings) {
        super(settings);
        state.hasSqlInfo = true;
    }

    @Override
    protected void connect(boolean refreshData) throws Exception {
        super.connect(refreshData);
        // Capabilities are read only after the base connect, because the queries need a live
        // connection. loadCapabilities fills in and returns the same object it is given.
        dialectInfo = loadCapabilities(getConfig());

        // Both loaders log failures instead of throwing, so connect still succeeds when the driver
        // lacks these system tables.
        loadTableTypes();
    }

    @Override
    public void reset() throws Exception {
        super.reset();

        // Cleared so the next connect reloads them. While either list is null, getTables without
        // types returns unfiltered sys_tables rows.
        viewTypes = null;
        tableTypes = null;
    }

    @Override
    public CatalogMetadata[] getCatalogs() throws Exception {
        // The alias gives the result the JDBC-style column name TABLE_CAT, which is the name
        // readTableCatalog also reads.
        ensureConnected();

        // get catalogs from sys_catalogs
        return readCatalogs(executeQuery("SELECT CatalogName as TABLE_CAT FROM sys_catalogs", null));
    }

    @Override
    public SchemaMetadata[] getSchemas(String catalog) throws Exception {
        ensureConnected();

        // Every schema is fetched by the SQL; the catalog argument is not put in the query but is
        // passed on to readSchemas.
        return readSchemas(executeQuery("SELECT SchemaName as TABLE_SCHEM, CatalogName as TABLE_CAT FROM sys_schemas", null), catalog);
    }

    @Override
    public ColumnInfo2[] getColumns(String catalog, String schema, String tableOrView) throws Exception {
        ensureConnected();

        // Logged at level 5, the same level getTables uses for its call trace.
        log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[]{catalog, schema, tableOrView}), 5);

        // Uses the JDBC DatabaseMetaData.getColumns call with a null column pattern, so every
        // column is requested. It passes an empty primary-key name list to readColumns.
        return readColumns(new ResultSetReader(connection.getMetaData().getColumns(catalog, schema, tableOrView, null)), new ArrayList<String>(), catalog, schema, tableOrView);
    }

    @Override
    public TableMetadata[] getTables(String catalog, String schemaPattern, String tablePattern, String[] types) throws Exception {

        // The type list text is built only when the Verbosity property equals "5", so that string
        // work is skipped otherwise. Types {TABLE, VIEW} log as "{TABLE, VIEW}"; null or empty
        // types log as an empty string.
        if (StringUtils.equalsIgnoreCase(StringUtils.valueOf(5), getConnectionProperty("Verbosity"))) {
            StringBuilder sb = new StringBuilder();
            if (types != null && types.length > 0) {
                sb.append("{");
                sb.append(types[0]);
                for (int i = 1; i < types.length; i++) {
                    sb.append(", ").append(types[i]);
                }
                sb.append("}");
            }

            log(StringUtils.format("Invoking getTables({0}, {1}, {2})", new String[]{catalog, schemaPattern, sb.toString()}), 5);
        }

        // Filters use exact equality, not LIKE, so the pattern arguments are matched literally.
        // Single quotes are doubled, so O'Neil becomes 'O''Neil'.
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(catalog)) {
            sb.append(" WHERE CatalogName='").append(catalog.replace("'", "''")).append("'");
        }

        if (!StringUtils.isEmpty(schemaPattern)) {
            // The first filter present opens with WHERE and each later one adds AND. For example,
            // schema S and table T with no catalog give " WHERE SchemaName='S' AND TableName='T'".
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            else {
                sb.append(" WHERE ");
            }
            sb.append("SchemaName='").append(schemaPattern.replace("'", "''")).append("'");
        }

        if (!StringUtils.isEmpty(tablePattern)) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            else {
                sb.append(" WHERE ");
            }
            sb.append("TableName='").append(tablePattern.replace("'", "''")).append("'");
        }

        // Three paths. Without types and without loaded lists, no type filter is applied. Without
        // types but with both lists, the query runs twice, once per list, and the results are
        // concatenated, so rows of any other type are dropped. With explicit types, one filtered
        // query runs.
        if (types == null && (this.tableTypes == null || this.viewTypes == null)) {
            return queryTables("SELECT * FROM sys_tables " + sb, null);
        }
        else if (types == null) {
            return concatTables(
                    queryTables("SELECT * FROM sys_tables " + sb, this.tableTypes),
                    queryTables("SELECT * FROM sys_tables " + sb, this.viewTypes)
            );
        }
        else {
            return queryTables("SELECT * FROM sys_tables " + sb, types);
        }
    }

    @Override
    protected String getProductName() {
        // A non-empty providername connection property overrides the default product name used in
        // error messages.
        if (this.connectionSettings != null) {
            String name = this.connectionSettings.getProperty("providername");
            if (!StringUtils.isEmpty(name)) {
                return name;
            }
        }

        return "CDataDriver";
    }

    @Override
    protected String buildConnectionString(HashMap<String, String> params) throws Exception {
        return null;
    }

    @Override
    protected DatabaseDialect createDialect(String urlPath, String driverId, HashMap<String, String> URLParams) throws Exception {
        return DatabaseDialect.forConnectionString(urlPath);
    }

    @Override
    protected ColumnInfo2 readColumn(ResultSetReader rs, List<String> pkNames, String catalog, String schema, String table) throws Exception {
        // Every column row is read by the base class's fallback reader.
        return readColumnFallback(rs, pkNames, catalog, schema, table);
    }

    @Override
    protected ExpressionRule createQueryProcessor() {
        return null;
    }

    @Override
    protected String readTableCatalog(ResultSetReader rs) throws Exception {
        return rs.getString("TABLE_CAT");
    }

    @Override
    protected Object convertValue(Object value, int columnType, int columnIndex) throws Exception {
        // LOB values are turned into byte arrays. Every other value, including null, is returned
        // unchanged, whatever columnType is.
        if (value instanceof LobValue) {
            value = ((LobValue)value).toBytes();
        }

        return value;
    }

    @Override
    protected List<ColumnMeta> buildColumnMeta(ResultSet rs, JoinVisitable options) throws Exception {
        ResultSetMetaData meta = rs.getMetaData();
        int columnCount = rs.getMetaData().getColumnCount();
        List columns = new ArrayList();

        for (int i = 0; i < columnCount; ++i) {
            int no = i + 1;

            String catalog = null;
            // Any Throwable from getCatalogName is swallowed and leaves catalog null, so one
            // failing call does not abort the column list.
            try {
                catalog = meta.getCatalogName(no);
            } catch (Throwable throwable) {
                // ignore it
            }
            String schema = meta.getSchemaName(no);
            String table = null;
            String tableAlias = null;

            // Table names from the query options are used only when the options list exactly one
            // column per result column, so that index i lines up. Otherwise the metadata table
            // name is used, with null turned into "", and the alias is set to the same value.
            if (options != null && options.getColumns() != null && options.getColumns().size() == columnCount) {
                TableName tn = getTableAt(options, i);
                if (tn != null) {
                    table = tn.getName();
                    tableAlias = tn.getAlias();
                }
            }

            if (table == null) {
                table = meta.getTableName(no) == null ? "" : meta.getTableName(no);
                tableAlias = table;
            }

            String column = meta.getColumnLabel(no);

            // default for columns
            boolean primaryKey = false;
            // A column type name of uniqueidentifier or UUID, in any case, overrides the mapped
            // type with the UUID type, whatever its JDBC type code.
            int dataType = mapSqlType(meta.getColumnType(no));
            String systemDataType = SqlTypeMapper.toTypeName(dataType);
            if (StringUtils.equalsIgnoreCase("uniqueidentifier", meta.getColumnTypeName(no)) ||
                    StringUtils.equalsIgnoreCase("UUID", meta.getColumnTypeName(no))){
                systemDataType = "UUID";
                dataType = SqlTypes.UUID;
            }

            // Custom attributes are name/value pairs flattened into one list, here
            // ["SystemDataType", <type name>].
            List customAttributes = new ArrayList();
            customAttributes.add("SystemDataType");
            customAttributes.add(systemDataType);

            // The index is zero-based (no - 1). Nullable is true for any isNullable result except
            // 0, so the unknown state (2) also counts as nullable. The primary-key flag stays
            // false for every column, because ResultSetMetaData carries no key information.
            columns.add(new ColumnMeta(no - 1, catalog, schema, table, tableAlias, column, column, dataType,
                    0,
                    meta.getColumnDisplaySize(no), meta.getPrecision(no), meta.getScale(no),
                    false, false, false, meta.isNullable(no) != 0, meta.isReadOnly(no), primaryKey, meta.isAutoIncrement(no), null, null, customAttributes));
        }

        return columns;
    }

    @Override
    public ProcessingOptions transfer(ResultSetWrapper rs, TableRef2 target, TransferOptions options) throws Exception {
        // All changes are made on a clone, so the caller's options object is never altered here.
        TransferOptions clonedOptions = options.clone();

        // With primary flag 1, the rename-based backup is turned off unless supportsDdl(6) holds,
        // and tertiary flag 32 is cleared unconditionally.
        if (clonedOptions.hasPrimaryFlag(1)) {
            // The "RENAME BACKUP MANAGER" needs the drop table and rename table capabilities.
            if (clonedOptions.hasTertiaryFlag(1) && clonedOptions.backup != 0) {
                if (!supportsDdl(6)) {
                    clonedOptions.backup = 0;
                    log(2, "", "The 'RENAME BACKUP MANAGER' is disabled, because it requires drop table and rename table capabilities.", new String[0]);
                }
            }

            // column data type alteration
            if (clonedOptions.hasTertiaryFlag(32)) {
                // "& ~0x20" clears only that bit; for example, flags 0x23 become 0x03.
                clonedOptions.flagsTertiary = (clonedOptions.flagsTertiary & ~0x20);
                log(2, "", "The column data type alteration is disabled.", new String[0]);
            }
        }

        // For non-negative values this is true when any bit other than the lowest is set: 1 skips
        // the block, while 2 or 3 enter it.
        if (clonedOptions.flagsPrimary > 1) {
            // The "ROWS BACKUP MANAGER" option should be disabled if the driver does not support the needed capabilities
            if (clonedOptions.hasPrimaryFlag(2) && clonedOptions.hasSecondaryFlag(1) && clonedOptions.backup != 0) {
                // The rows backup needs supportsDdl(7); without it, backup is reset to 0 and the
                // reason is logged.
                if (!supportsDdl(7)) {
                    clonedOptions.backup = 0;
                    log(2, "", "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new String[0]);
                }
            }

            // Without transaction support the timeout is forced to 0. With it, the value is copied
            // back from the original options.
            if (getConfig().supportsTransaction == true) {
                clonedOptions.timeoutSeconds = options.timeoutSeconds;
            }
            else {
                clonedOptions.timeoutSeconds = 0;
            }
        }

        return super.transfer(rs, target, clonedOptions);
    }

    @Override
    public TableRef2 createTempTable(TableRef2 targetTN, TableRef2 tempTN, boolean performCleanup) throws Exception {
        // get temp table name
        TableRef2 temp = new TableRef2(applyCase(tempTN.getCatalog()), applyCase(tempTN.getSchema()), applyCase(tempTN.getName()));

        // Cleanup drops any leftover temp table. A failing DROP is only logged, so creation still
        // goes ahead.
        if (performCleanup) {
            String ttQuoted = TempTableHelper.qualify(this, temp);
            String sql = StringUtils.formatArg("DROP TABLE IF EXISTS {0}", ttQuoted);
            PushedQuery pq = new PushedQuery(sql, null, StatementType.UNKNOWN);
            try {
                executeAndClose(new QueryStatement(pq, 1), null, 0);
            }
            catch (Exception ignored) {
                log(2, "Unable to drop the temp table[{0}], error: {1}", new String[]{ttQuoted, StringUtils.describe(ignored)});
            }
        }

        // get source table schema
        try {
            // temp was just constructed and is never null here. The check throws when either name
            // is empty, and that exception is wrapped by the catch below like any other failure.
            if (targetTN == null || StringUtils.isEmpty(targetTN.getName()) || temp == null || StringUtils.isEmpty(temp.getName())) {
                throw new Exception("Lack of the original table name or temp table name.");
            }

            // The temp table copies the target's columns as reported by getColumns, so a target
            // with no columns makes creation fail.
            ColumnInfo2[] columnInfos = getColumns(targetTN.getCatalog(), targetTN.getSchema(), targetTN.getName());
            if (columnInfos == null || columnInfos.length < 1) {
                throw new Exception("Lack of the column information.");
            }

            TempTableHelper.createTable(this, temp, columnInfos);

            return temp;
        }
        catch (Exception ex) {
            // Every failure, including the two checks above, is rethrown as a driver exception
            // that names the product and the temp table.
            throw DriverExceptions.create(getProductName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[]{temp == null ? "" : temp.getQualifiedName(), StringUtils.describe(ex)});
        }
    }

    @Override
    public void mergeTable(TableRef2 targetTN, TableRef2 tempTN) throws Exception {
        // check the temp table name
        if (tempTN == null || StringUtils.isEmpty(tempTN.getName()) || targetTN == null || StringUtils.isEmpty(targetTN.getName())) {
            throw DriverExceptions.create(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{"UNKNOWN", "UNKNOWN", "Both the source table name and the temp table name are required."});
        }

        ColumnInfo2[] columnInfos = null;
        Exception thr = null;

        // get table schema
        TableName targetQuoted = new TableName(applyCase(targetTN.getCatalog()), applyCase(targetTN.getSchema()), applyCase(targetTN.getName()));
        try {
            // Columns come from the temp table, not the target, so the merge is driven by the temp
            // table's column list.
            columnInfos = getColumns(tempTN.getCatalog(), tempTN.getSchema(), tempTN.getName());
        }
        catch (Exception ex) {
            thr = ex;
        }
        finally {
            // The check runs in finally, so both a lookup exception and an empty result give the
            // same wrapped error. The exception text is used when there is one; otherwise a fixed
            // message is used.
            if (columnInfos == null || columnInfos.length == 0) {
                throw DriverExceptions.create(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTN.getQualifiedName(), TempTableHelper.qualify(this, targetQuoted), thr != null ? StringUtils.describe(thr) : "Failed to retrieve the source table schema"});
            }
        }

        // merge temp table to original table
        try {
            // Any merge failure is rewrapped with both qualified names, matching the lookup error
            // above.
            TempTableHelper.mergeInto(this, tempTN, columnInfos, targetQuoted);
        }
        catch (Exception ex) {
            throw DriverExceptions.create(getProductName(), "Failed to merge temp table '{0}' to table '{1}'. Error message: [{2}].", new Object[]{tempTN.getQualifiedName(), TempTableHelper.qualify(this, targetQuoted), StringUtils.describe(ex)});
        }
    }

    @Override
    protected Vector buildTypeInfo() throws SQLException {
        Vector typeInfos = super.buildTypeInfo();

        ResultSet rsTypeInfo = null;
        try {
            // If the driver's getTypeInfo fails, the base list is returned unchanged.
            rsTypeInfo = connection.getMetaData().getTypeInfo();
        }
        catch (Exception ex) {
            // do nothing
            return typeInfos;
        }

        List sqlTypes = new ArrayList();
        if (rsTypeInfo != null) {
            while (rsTypeInfo.next()) {
                // Names are upper-cased so the UUID test below matches any case the driver
                // reports.
                sqlTypes.add(rsTypeInfo.getString("TYPE_NAME").toUpperCase());
            }
        }

        // A UUID record is added only when the driver lists a type named UUID. This pairs with
        // buildColumnMeta, which maps UUID-named columns to the same type code.
        if (sqlTypes.contains("UUID")) {
            TypeInfoRecord infoRecord = new TypeInfoRecord();
            /* 1 */infoRecord.a = "UUID";
            /* 2 */infoRecord.b = SqlTypes.UUID;
            /* 3 */infoRecord.c = 16;
            /* 4 */infoRecord.d = "UUID";
            /* 5 */infoRecord.e = null;
            /* 6 */infoRecord.f = "UUID";
            /* 7 */infoRecord.g = false;
            /* 8 */infoRecord.h = false;
            /* 9 */infoRecord.i = null;
            /*10 */infoRecord.j = null;
            typeInfos.add(infoRecord);
        }

        return typeInfos;
    }

    @Override
    public PreparedStatement prepareUpsert(TableRef2 table, ColumnInfo2[] columns) throws Exception {
        IdentifierQuoter quoter = identifierRules;
        StringBuilder columnsString = new StringBuilder();
        StringBuilder parameterString = new StringBuilder();
        // Builds "UPSERT INTO <target> (c1,c2) VALUES (p1,p2)" with one parameter per column, each
        // built from ColumnSpec("@pN") where N starts at 1. Two columns, for example, give @p1 and
        // @p2.
        for (int i = 0; i < columns.length; ++i) {
            ColumnInfo2 ci = columns[i];

            // A comma goes before every entry except the first. Both builders grow in step, so
            // column and parameter positions stay matched.
            if (columnsString.length() > 0) {
                columnsString.append(",");
                parameterString.append(",");
            }

            columnsString.append(quoter.quote(ci.getName()));

            ColumnSpec cs = new ColumnSpec("@p" + (i + 1));
            parameterString.append(cs.toSql());
        }

        String target = TempTableHelper.qualify(this, table);
        String sqlString = new StringBuilder().append("UPSERT INTO ").append(target).append(" (").append(columnsString.toString()).append(")").append(" VALUES (").append(parameterString.toString()).append(")").toString();

        // The statement is returned unexecuted; setUpsertParameters binds its values by position.
        return connection.prepareStatement(sqlString);
    }

    @Override
    public void setUpsertParameters(PreparedStatement pstmt, Object[] values) throws Exception {
        // values[i] is bound to JDBC index i+1, so values must be in the same order and count as
        // the columns given to prepareUpsert.
        for (int i = 0; i < values.length; ++i) {
            pstmt.setObject(i + 1, values[i]);
        }
    }

    @Override
    protected MetaDataProvider createMetaDataProvider() {
        // Verbosity defaults to 1; an empty property keeps that default, and a
        // NumberFormatException while parsing is also caught.
        String sVerbosity = this.connectionSettings.getProperty("Verbosity");
        int verbosity = 1;
        if (!StringUtils.isEmpty(sVerbosity)) {
            try {
                verbosity = StringUtils.parseInt(sVerbosity, verbosity);
            }
            catch (NumberFormatException e) {
                // ignore
            }
        }

        // getDefaultTransferMode picks the value from the DML support flags.
        int transactionIsolation = getDefaultTransferMode();

        return new CacheTableSynchronizer(this, this.connectionSettings.getLogWriter(), verbosity, transactionIsolation);
    }

    @Override
    protected Hashtable parseProperties(String url) throws Exception {
        return super.parseProperties(url);
    }


    private void loadTableTypes() {
        String query = "SELECT * FROM sys_tabletypes";
        QueryRequest command = null;
        ResultSetWrapper reader = null;
        try {
            command = createRequest(new QueryStatement(PushedQuery.parse(query), 1));
            reader = executeQuery(command, new ParameterList(), 0);
            ColumnLocator locator = new ColumnLocator(reader.getColumns());

            // Columns are found by name, not position. If NAME or TYPE is missing, nothing is
            // loaded and both fields keep their earlier values.
            int nameIndex = locator.indexOfColumnName("NAME", null);
            int typeIndex = locator.indexOfColumnName("TYPE", null);

            if (nameIndex > -1 && typeIndex > -1) {
                Vector tt = new Vector();
                Vector vt = new Vector();
                while (reader.next()) {
                    String name = (String) reader.getValue(nameIndex, Types.VARCHAR);
                    String type = (String) reader.getValue(typeIndex, Types.VARCHAR);

                    // Types are matched case-insensitively; rows of any other type are ignored.
                    if (StringUtils.equalsIgnoreCase("TABLE", type)) {
                        tt.add(name);
                    }
                    else if (StringUtils.equalsIgnoreCase("VIEW", type)) {
                        vt.add(name);
                    }
                }

                // The fields are replaced only when at least one type was found, so an empty
                // sys_tabletypes keeps getTables on the unfiltered path. When only views are
                // found, tableTypes becomes an empty array, and the table half of getTables then
                // returns no rows.
                if (tt.size() > 0 || vt.size() > 0) {
                    this.tableTypes = (String[]) tt.toArray(new String[0]);
                    this.viewTypes = (String[]) vt.toArray(new String[0]);
                }
            }
        }
        catch (Exception ex) {
            log(2, "Unable to get the tabletypes from the cdata driver. Error: {0}", new String[]{ex.getMessage()});
        }
        finally {
            // The reader is closed before the command, each in its own try, so a failure closing
            // one does not skip the other.
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception ignored) {
                // Ignore it.
            }
            try {
                if (command != null) {
                    command.close();
                }
            }
            catch (Exception ignored) {
                // Ignore it.
            }
        }
    }

    private int getDefaultTransferMode() {
        // The result starts at 3. It becomes 1 when supportsDml(16) holds, or else 2 when
        // supportsDml(8) holds, so a driver with only flag 8 gets 2.
        int iso = 3;

        if (supportsDml(16)) {
            iso = 1;
        } else if (supportsDml(8)) {
            iso = 2;
        }

        return iso;
    }

    // =============================================================================================
    // Other utility methods

    private DialectInfo loadCapabilities(DialectInfo dialect) {
        QueryRequest command = null;
        ResultSetWrapper reader = null;

        try {
            // Reads every capability row; the loop below keeps only the keys it recognises.
            command = createRequest(new QueryStatement(PushedQuery.parse("SELECT * FROM SYS_SQLINFO"), 1));
            reader = executeQuery(command, new ParameterList(), 0);
            ColumnLocator locator = new ColumnLocator(reader.getColumns());

            int nameIndex = locator.indexOfColumnName("NAME", null);
            int valueIndex = locator.indexOfColumnName("VALUE", null);

            // Each row is a NAME/VALUE pair. Rows with a null value are skipped, so the dialect's
            // existing values stay in place.
            if (nameIndex > -1 && valueIndex > -1) {
                String key;
                String value;

                while (reader.next()) {
                    key = (String) reader.getValue(nameIndex, Types.VARCHAR);
                    value = (String) reader.getValue(valueIndex, Types.VARCHAR);

                    if (value == null) {
                        continue;
                    }
                    // Boolean keys differ in the text they accept: supports_transaction and the
                    // supports_multiple keys need YES, while merge_always and
                    // checkcache_use_parentid need true, in both cases ignoring case. Any other
                    // text gives false.
                    if (StringUtils.equalsIgnoreCase(SUPPORT_TRANSACTION_KEY, key)) {
                        dialect.supportsTransaction = StringUtils.equalsIgnoreCase(value, "YES");
                    }
                    else if (StringUtils.equalsIgnoreCase(SQL_CAP_KEY, key)) {
                        // List-valued keys are split at commas into separate entries.
                        dialect.sqlCapabilities = StringUtils.split(value, true, ',');
                    }
                    else if (StringUtils.equalsIgnoreCase(MERGE_ALWAYS_KEY, key)) {
                        dialect.mergeAlways = StringUtils.equalsIgnoreCase(value, "true");
                    }
                    else if (StringUtils.equalsIgnoreCase(SUPPORTS_MULTIPLE_CATALOGS_KEY, key)) {
                        dialect.supportsMultipleCatalogs = StringUtils.equalsIgnoreCase(value, "YES");
                    }
                    else if (StringUtils.equalsIgnoreCase(SUPPORTS_MULTIPLE_SCHEMAS_KEY, key)) {
                        dialect.supportsMultipleSchemas = StringUtils.equalsIgnoreCase(value, "YES");
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_SKIP_TABLES_KEY, key)) {
                        dialect.replicationSkipTables = StringUtils.split(value, true, ',');
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_MIN_DATE_QUERY_KEY, key)) {
                        dialect.replicationMinDateQuery = value;
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_MIN_FUNCTION_KEY, key)) {
                        dialect.replicationMinFunction = value;
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_START_DATE_KEY, key)) {
                        dialect.replicationStartDate = value;
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_MAX_DATE_QUERY_KEY, key)) {
                        dialect.replicationMaxDateQuery = value;
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_MAX_FUNCTION_KEY, key)) {
                        dialect.replicationMaxFunction = value;
                    }
                    else if (StringUtils.equalsIgnoreCase(IGNORE_INTERVALS_ON_INITIAL_REPLICATE_KEY, key)) {
                        dialect.ignoreIntervalsOnInitialReplicate = StringUtils.split(value, true, ',');
                    }
                    else if (StringUtils.equalsIgnoreCase(CHECKCACHE_USE_PARENTID_KEY, key)) {
                        dialect.checkcacheUseParentId = StringUtils.equalsIgnoreCase(value, "true");
                    }
                    else if (StringUtils.equalsIgnoreCase(REPLICATION_TIMECHECK_COLUMNS_KEY, key)) {
                        dialect.replicationTimecheckColumns = StringUtils.split(value, true, ',');
                    }
                }
            }
        }
        catch (Exception ex) {
            log(2, "Unable to get the capabilities from the cdata driver. Error: {0}", new String[]{ex.getMessage()});
        }
        finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch (Exception ignored) {
                // Ignore it.
            }
            try {
                if (command != null) {
                    command.close();
                }
            }
            catch (Exception ignored) {
                // Ignore it.
            }
        }

        // Marked as loaded even when the query failed, so this flag records that an attempt was
        // made, not that it succeeded. The key properties come from a separate query that runs
        // either way.
        dialect.capabilitiesLoaded = true;

        // key properties from sys_sqlinfo
        dialect.keyProperties = loadKeyProperties(this);

        dialect.keyPropertiesLoaded = true;

        return dialect;

    }

    private String[] loadKeyProperties(MetadataReader executor) {
        String property = null;
        QueryRequest command = null;
        ResultSetWrapper reader = null;

        try {
            // Only the KEY_PROPERTIES row is asked for. Index 1 is zero-based like the other value
            // indices in this class, so it reads Value, the second selected column.
            command = executor.createRequest(new QueryStatement(PushedQuery.parse("SELECT Name, Value FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'"), 1));
            reader = executor.executeQuery(command, new ParameterList(), 0);
            // Only the first matching row is used.
            if (reader.next()) {
                property = (String) reader.getValue(1, Types.VARCHAR);
            }
        }
        catch (Exception ex) {
            log(2, "", "Executing \"SELECT * FROM sys_sqlinfo WHERE Name = 'KEY_PROPERTIES'\" query is failed. Error: {0}", new String[]{StringUtils.describe(ex)});
            // On failure the method returns an empty array rather than null.
            return new String[0];
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (Exception ex) {
                    // do nothing
                }
            }

            if (command != null) {
                try {
                    command.close();
                }
                catch (Exception ex) {
                    // do nothing
                }
            }
        }

        // The trimmed value is split at commas. A null or empty split result becomes an empty
        // array, so this method never returns null.
        String[] properties = StringUtils.splitByDelimiter(StringUtils.trim(property), true, ",");

        if (properties == null || properties.length == 0) {
            properties = new String[0];
        }

        return properties;
    }

    private TableMetadata[] queryTables(String sql, String[] types) throws Exception {
        TableMetadata[] result;
        QueryRequest cmdTableStruct = null;
        ResultSetWrapper rsTableStruct = null;
        try {
            // The SQL is run as a SELECT. Unlike the loaders, errors propagate to getTables; the
            // finally block closes the result, then the request.
            cmdTableStruct = createRequest(new QueryStatement(new PushedQuery(sql, null, StatementType.SELECT), 1));
            rsTableStruct = executeQuery(cmdTableStruct, new ParameterList(), 0);
            result = readTables(rsTableStruct, types);

            // Logged at level 5 with the number of rows kept after type filtering.
            log("Success getTables. tableCount:"+ result.length, 5);
        }
        finally {
            if (rsTableStruct != null) {
                rsTableStruct.close();
            }
            if (cmdTableStruct != null) {
                cmdTableStruct.close();
            }
        }

        return result;
    }

    private TableMetadata[] readTables(ResultSetWrapper reader, String[] filterType) throws Exception {
        List tables = new ArrayList();

        if (reader != null) {

            ColumnInfo2[] columns = reader.getColumns();

            // all the structure columns should be included
            int catalogIndex = -1;
            int schemaIndex = -1;
            int tableNameIndex = -1;
            int tableTypeInex = -1;
            int descriptionIndex = -1;

            List customAttributeNames = new ArrayList();
            List customAttributeIndexes = new ArrayList();
            // Known columns are matched case-insensitively, and if a name appears twice the later
            // position wins. Every other column becomes a custom attribute, remembered by name and
            // position.
            if (columns != null) {
                for (int i = 0; i < columns.length; ++i) {
                    ColumnInfo2 column = columns[i];
                    if (StringUtils.equalsIgnoreCase("CatalogName", column.getName())) {
                        catalogIndex = i;
                    }
                    else if (StringUtils.equalsIgnoreCase("SchemaName", column.getName())) {
                        schemaIndex = i;
                    }
                    else if (StringUtils.equalsIgnoreCase("TableName", column.getName())) {
                        tableNameIndex = i;
                    }
                    else if (StringUtils.equalsIgnoreCase("TableType", column.getName())) {
                        tableTypeInex = i;
                    }
                    else if (StringUtils.equalsIgnoreCase("Description", column.getName())) {
                        descriptionIndex = i;
                    }
                    else {
                        // custom options
                        customAttributeNames.add(column.getName());
                        customAttributeIndexes.add(Integer.valueOf(i));
                    }
                }
            }

            while (reader.next()) {
                // A missing structural column yields "" for every row.
                String catalog = (catalogIndex != -1 ? (String) reader.getValue(catalogIndex, Types.VARCHAR) : "");
                String schema = (schemaIndex != -1 ? (String) reader.getValue(schemaIndex, Types.VARCHAR) : "");
                String tableName = (tableNameIndex != -1 ? (String) reader.getValue(tableNameIndex, Types.VARCHAR) : "");
                String tableType = (tableTypeInex != -1 ? (String) reader.getValue(tableTypeInex, Types.VARCHAR) : "");
                String remarks = (descriptionIndex != -1 ? (String) reader.getValue(descriptionIndex, Types.VARCHAR) : "");

                // tableType is compared case-insensitively with each requested type. A null filter
                // keeps every row, while an empty array keeps none.
                if (filterType != null) {
                    boolean matched = false;
                    for (int i = 0; i < filterType.length; ++i) {
                        if (StringUtils.equalsIgnoreCase(tableType, filterType[i])) {
                            matched = true;
                            break;
                        }
                    }

                    if (!matched) {
                        continue;
                    }
                }

                // Custom metadata is flattened name/value pairs in column order, for example
                // [Owner, dbo, Rows, 10]. It stays null when there are no extra columns.
                List customMetaData = null;
                if (customAttributeNames.size() > 0) {
                    customMetaData = new ArrayList();
                    for (int i = 0; i < customAttributeNames.size(); ++i) {
                        customMetaData.add(customAttributeNames.get(i));
                        customMetaData.add((String) reader.getValue(((Integer)customAttributeIndexes.get(i)).intValue(), Types.VARCHAR));
                    }
                }

                tables.add(new TableMetadata(catalog, schema, tableName, tableType, null, remarks, false, customMetaData));
            }
        }

        // Rows come back in reader order, after filtering.
        return (TableMetadata[]) tables.toArray(new TableMetadata[tables.size()]);
    }
    // Other utility methods. end.
    // =============================================================================================
}
