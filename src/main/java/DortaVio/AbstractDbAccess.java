/*
 * Gives subclasses a JDBC-based data-access layer. A subclass supplies the product name, dialect,
 * query processor, connection-string builder and value conversion, and this class does the rest:
 * connecting, reading metadata, running queries, transactions, batching and table transfers.
 * Callers start with open() or ensureConnected(); connect() builds the dialect from the connection
 * settings, then the query processor, identifier rules and type list that SQL generation and
 * sys_datatypes queries depend on. executeQuery turns a QueryRequest into SQL and picks a plain,
 * prepared or callable statement. It binds parameters through convertParamValue and setParameter
 * and wraps the outcome as a result set or an update count. Metadata reads walk DatabaseMetaData
 * rows through overridable per-row readers, and batch calls go to an inner BatchManager created on
 * first use.
 */
package DortaVio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

public abstract class AbstractDbAccess
    implements BatchStatement, MetadataReader, ProviderContext2, MetaDataProvider
{
    /**
     * Holds the same value the isolation field starts with, which getIsolation returns when the
     * driver reports a level outside the four mapped ones and setIsolation was never called.
     */
    public static final int UNSET = -1;
    public static final int OPTION_16 = 16;
    /**
     * These four isolation codes are this class's own bit values, not the JDBC level numbers;
     * getIsolation and setIsolation translate between them and the Connection.TRANSACTION_*
     * constants.
     */
    public static final int ISOLATION_READ_UNCOMMITTED = 256;
    public static final int ISOLATION_READ_COMMITTED = 4096;
    public static final int ISOLATION_REPEATABLE_READ = 65536;
    public static final int ISOLATION_SERIALIZABLE = 1048576;
    public static final int OPTION_16777216 = 16777216;
    /**
     * These bit values are the same ones supportsDml tests: 1 for INSERT, 2 for UPDATE, 4 for
     * DELETE, 8 for UPSERT and 16 for MERGE.
     */
    protected static final int FLAG_ONE = 1;
    protected static final int FLAG_TWO = 2;
    protected static final int FLAG_FOUR = 4;
    protected static final int FLAG_EIGHT = 8;
    protected static final int FLAG_SIXTEEN = 16;
    /**
     * These bit values are the same ones supportsDdl tests: 1 for CREATE, 2 for ALTER and 4 for
     * DROP.
     */
    protected static final int MODE_ONE = 1;
    protected static final int MODE_TWO = 2;
    protected static final int MODE_FOUR = 4;
    protected static final String CDATA_TYPE = "(CDATA)";
    protected static final String CASE_UPPER = "ToUpper";
    protected static final String CASE_LOWER = "ToLower";
    /**
     * normalizeToUtc and fromUtcTimestamp use this zone to read or set calendar fields as UTC
     * wall-clock values.
     */
    protected static final TimeZone UTC_ZONE = TimeZone.getTimeZone("UTC");
    /**
     * A single shared calendar handed to ResultSet.getTimestamp by getTimestampValue, so the
     * driver reads stored timestamps as UTC instead of in the JVM default zone.
     */
    protected static final Calendar UTC_CALENDAR = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    public static final int PARAM_IN = 1;
    public static final int PARAM_INOUT = 2;
    /**
     * KIND_IN, KIND_INOUT and KIND_RETURN have the same values as
     * DatabaseMetaData.procedureColumnIn, procedureColumnInOut and procedureColumnReturn;
     * buildOutputParams compares procedure metadata column types against them.
     */
    public static final int KIND_IN = 1;
    public static final int KIND_INOUT = 2;
    public static final int KIND_RETURN = 5;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_FOUR = 4;
    /**
     * getConfig creates this on first use with a default keyword list; supportsDdl, supportsDml
     * and transfer all decide capabilities from that list.
     */
    protected DialectInfo dialectInfo = null;
    /**
     * connect() may replace this with a converted DbConnection when the caller passed a
     * Connection2, so later property reads see the converted keys.
     */
    protected DbConnection connectionSettings = null;
    /**
     * Read from the storegmtdatetime connection property at the end of each connect; false when
     * the property is missing.
     */
    protected boolean storeGmtDatetime;
    /**
     * Cached flag: connect(true) copies it from the driver, setAutoCommit updates it, and
     * executeQuery records lastResultTable only while it is true.
     */
    protected boolean autoCommit = false;
    private int verbosity = 1;
    /**
     * Built by buildTypeInfo during connect; getTypeInfoByName and sys_datatypes queries read it,
     * so both need a completed connect first.
     */
    private Vector typeInfoList;
    /**
     * Applied to every statement executeQuery creates; connect overwrites the default 30 with the
     * commandtimeout property.
     */
    private int commandTimeout = 30;
    /**
     * Created in connect by the subclass; generateSql lets it rewrite each parsed statement before
     * formatting, and skips it while null.
     */
    private ExpressionRule queryProcessor = null;
    /**
     * Last code passed to setIsolation, or -1 before any call; getIsolation falls back to it only
     * for driver levels it cannot map.
     */
    private int isolation = -1;
    /**
     * Statement from the most recent executeQuery; update paths close and clear it at once, query
     * paths leave it open for the returned wrapper, and close() closes whatever remains.
     */
    private Statement currentStatement;
    /**
     * Created on the first transfer call and cast to CacheTableSynchronizer there, so
     * createMetaDataProvider overrides must return that type.
     */
    private MetaDataProvider metaDataProvider;
    /**
     * Created by getBatchManager on first use and kept for the object's life; close() clears its
     * pending batch.
     */
    private BatchStatement batchManager;
    private ConnectionInterceptor connectionInterceptor;
    /**
     * Parsed from the connection string only when still null, so it survives close and reconnect.
     */
    private Hashtable connectionProperties = null;
    private StringBuilder sqlBuffer;
    private ServerVersion serverVersion;
    /**
     * True when this object opened the connection itself; close() closes the connection only in
     * that case, leaving one supplied by an interceptor open when the interceptor reports it does
     * not own it.
     */
    private boolean ownsConnection;
    /**
     * Table touched by the last update statement run with autoCommit on; a later virtual SELECT
     * passes it to getLastResultSet.
     */
    private TableRef2 lastResultTable;
    /**
     * Guarded by synchronizing on the list itself in markTempTable and unmarkTempTable.
     */
    private final List<TableRef2> tempTables = new ArrayList<TableRef2>();
    protected IdentifierQuoter identifierRules = null;
    protected DatabaseDialect dialect = null;
    public Connection connection = null;
    /**
     * Exposed through getState; release() reads its dedicated flag to decide whether to close.
     */
    protected final ProviderContext2.State state = new ProviderContext2.State();
    
    /**
     * Used as the prefix of every log line, in exception sources built by createSqlException, and
     * in not-supported messages.
     */
    protected abstract String getProductName();
    
    /**
     * Called by toConnectionSettings with every property of a Connection2, keyed by
     * StringUtils.normalizeName; its result is stored under connectionstring.
     */
    protected abstract String buildConnectionString(final HashMap<String, String> p0) throws Exception;
    
    /**
     * Called in connect with the provider name and connection string (falling back to
     * cacheprovider and cacheconnection) and a null map; the dialect it returns opens the JDBC
     * connection.
     */
    protected abstract DatabaseDialect createDialect(final String p0, final String p1, final HashMap<String, String> p2) throws Exception;
    
    /**
     * Called on each connect after the connection is open; the result rewrites statements inside
     * generateSql.
     */
    protected abstract ExpressionRule createQueryProcessor();
    
    /**
     * First conversion step in convertParamValue, given the raw value, the target type and flag 1
     * when replaceinvaliddateswithnull is on, else 0; convertParamValue then coerces whatever it
     * returns.
     */
    protected abstract Object convertValue(final Object p0, final int p1, final int p2) throws Exception;
    
    /**
     * Only stores the settings; nothing connects until open() or ensureConnected().
     */
    protected AbstractDbAccess(final DbConnection settings) {
        connectionSettings = settings;
    }
    
    public DbConnection getConnectionSettings() {
        return connectionSettings;
    }
    
    /**
     * readSchema reads the catalog through this hook from the TABLE_CATALOG column, unlike
     * readTableCat, which reads TABLE_CAT; subclasses override the one matching their driver.
     */
    protected String readTableCatalog(final ResultSetReader rs) throws Exception {
        return rs.getString("TABLE_CATALOG");
    }
    
    /**
     * Returns null while the buffer has not been created.
     */
    protected String getSqlText() {
        if (sqlBuffer == null) {
            return null;
        }
        return sqlBuffer.toString();
    }
    
    /**
     * Identity hook; bindParameter and bindProcedureParameter pass a parameter's type through it
     * before setParameter, so overrides change which setter and out-type are used.
     */
    protected int normalizeType(final int type) {
        return type;
    }
    
    protected String readTableCat(final ResultSetReader rs) throws Exception {
        return rs.getString("TABLE_CAT");
    }
    
    protected String readTableSchem(final ResultSetReader rs) throws Exception {
        return rs.getString("TABLE_SCHEM");
    }
    
    protected String readProcedureCat(final ResultSetReader rs) throws Exception {
        return rs.getString("PROCEDURE_CAT");
    }
    
    /**
     * Collapses driver type codes to the small set the rest of the class handles: the listed codes
     * pass through, NUMERIC becomes DECIMAL, and anything else, such as CHAR or the -99 default
     * readColumn uses for a missing DATA_TYPE, becomes VARCHAR.
     */
    protected int mapSqlType(final int type) {
        switch (type) {
            case Types.TINYINT:
            case Types.BIGINT:
            case Types.BINARY:
            case Types.DECIMAL:
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.FLOAT:
            case Types.DOUBLE:
            case Types.VARCHAR:
            case Types.BOOLEAN:
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.JAVA_OBJECT:
            case Types.BLOB:
            case SqlTypes.UUID: {
                return type;
            }
            case Types.NUMERIC: {
                return Types.DECIMAL;
            }
            default: {
                return Types.VARCHAR;
            }
        }
    }
    
    /**
     * Hook whose string result is stored as the isSearchable attribute value in readColumn and
     * readColumnFallback; the base reports every type as searchable.
     */
    protected String getSearchability(final int sqlType, final String providerType) {
        return "true";
    }
    
    /**
     * convertParamValue sets this as the parameter's format before reading its string value for
     * TIMESTAMP, then parses that text with Timestamp.valueOf.
     */
    protected String getDateTimeFormat() {
        return "yyyy-MM-dd HH:mm:ss.SSS";
    }
    
    protected String getDateTimeFormatAlt() {
        return "MM/dd/yyyy HH:mm:ss";
    }
    
    /**
     * Format applied before a DATE parameter's text is read and parsed with Date.valueOf, which
     * accepts only year-month-day text.
     */
    protected String getDateFormat() {
        return "yyyy-MM-dd";
    }
    
    /**
     * Format applied before a TIME parameter's text is read and parsed with Time.valueOf.
     */
    protected String getTimeFormat() {
        return "HH:mm:ss";
    }
    
    /**
     * Hook called on every statement executeQuery builds, with commandTimeout in seconds as JDBC
     * defines it.
     */
    protected void setQueryTimeout(final Statement statement, final int timeout) throws Exception {
        statement.setQueryTimeout(timeout);
    }
    
    /**
     * Maps mode text to DatabaseMetaData procedure column constants; only the exact spellings
     * listed match, and any other text gives procedureColumnUnknown.
     */
    protected int parseParameterMode(final String text) {
        if (StringUtils.equals("IN", text)) {
            return DatabaseMetaData.procedureColumnIn;
        }
        if (StringUtils.equals("OUT", text)) {
            return DatabaseMetaData.procedureColumnOut;
        }
        if (StringUtils.equals("INOUT", text) || StringUtils.equals("IN/OUT", text)) {
            return DatabaseMetaData.procedureColumnInOut;
        }
        return DatabaseMetaData.procedureColumnUnknown;
    }
    
    /**
     * Builds a JDBC escape call from a procedure name. With params RETURN_VALUE (direction 3), a
     * and b, the name dbo.P becomes {? = CALL dbo.P(?,?)}; with no params it becomes {CALL dbo.P}.
     * A name whose normalized form already starts with ? or call is wrapped in braces as given.
     */
    protected String buildCallSql(final String spName, final ColumnList2 params) {
        String callSql = null;
        final String spName2 = StringUtils.normalizeName(spName.trim());
        // The check uses the trimmed, normalized copy, but the untrimmed original is what goes
        // into the braces.
        if (spName2.startsWith("?") || spName2.startsWith("call")) {
            callSql = spName;
        }
        else {
            String sql = "";
            String args = "";
            if (params != null) {
                for (int i = 0; i < params.size(); ++i) {
                    // A RETURN_VALUE parameter with direction 1 or 3 adds no placeholder to the
                    // argument list because it fills the leading ? = slot; any other parameter
                    // adds one ?.
                    if ((params.get(i).getDirection() == 1 || params.get(i).getDirection() == 3) && StringUtils.equalsIgnoreCase(params.get(i).getName(), "RETURN_VALUE")) {
                        sql = "? = ";
                    }
                    else {
                        args += "?,";
                    }
                }
                if (!StringUtils.isNullOrEmpty(args)) {
                    // Drops the trailing comma and adds parentheses, so ?,?, becomes (?,?); when
                    // every parameter was the return value no parentheses appear.
                    args = "(" + args.substring(0, args.length() - 1) + ")";
                }
            }
            callSql = sql + "CALL " + spName + args;
        }
        // Braces make the text a JDBC call escape, which prepareCall in executeQuery expects.
        return "{" + callSql + "}";
    }
    
    /**
     * Returns null when a catalog filter is given and differs from the row's catalog, ignoring
     * case; readSchemas skips null results, so a null filter keeps every row.
     */
    protected SchemaMetadata readSchema(final ResultSetReader rs, final String catalogPattern) throws Exception {
        final String catalog = this.readTableCatalog(rs);
        final String schema = this.readTableSchem(rs);
        if (catalogPattern != null && !StringUtils.equalsIgnoreCase(catalogPattern, catalog)) {
            return null;
        }
        return new SchemaMetadata(catalog, schema, null);
    }
    
    /**
     * Builds table metadata from the current row's TABLE_CAT, TABLE_SCHEM, TABLE_NAME, TABLE_TYPE
     * and REMARKS columns; readTables passes in the row's own catalog and schema.
     */
    protected TableMetadata readTable(final ResultSetReader rs, final String filterCatalog, final String filterSchema, final boolean filterTable) throws Exception {
        final String catalog = this.readTableCat(rs);
        final String schema = this.readTableSchem(rs);
        return new TableMetadata(catalog, schema, rs.getString("TABLE_NAME"), rs.getString("TABLE_TYPE"), null, rs.getString("REMARKS"), false, null);
    }
    
    /**
     * Per-row hook for readPrimaryKeys; an empty or null result makes that row get skipped.
     */
    protected String readPrimaryKeyColumn(final ResultSetReader rs, final String catalogPattern, final String schemaPattern, final String tablePattern) throws Exception {
        return rs.getString("COLUMN_NAME");
    }
    
    /**
     * Builds one column from a getColumns row. Catalog, schema and table fall back to the
     * arguments when the row lacks them; a missing DATA_TYPE becomes -99 and so VARCHAR, and a
     * missing COLUMN_SIZE becomes 2000. The attribute list alternates keys and values:
     * SystemDataType, the typeName text, isSearchable, then the hook's answer.
     */
    protected ColumnInfo2 readColumn(final ResultSetReader rs, final List<String> primaryKeys, final String catalog, final String schema, final String table) throws Exception {
        final String fCatalog = rs.getStringOrDefault("TABLE_CAT", catalog);
        final String fSchema = rs.getStringOrDefault("TABLE_SCHEM", schema);
        final String fTable = rs.getStringOrDefault("TABLE_NAME", table);
        final String columnName = rs.getString("COLUMN_NAME");
        final int nativeType = rs.getIntOrDefault("DATA_TYPE", -99);
        final int dataType = this.mapSqlType(nativeType);
        final int columnSize = rs.getIntOrDefault("COLUMN_SIZE", 2000);
        final String isSearchable = this.getSearchability(nativeType, "");
        final List<String> attributes = new ArrayList<String>();
        attributes.add("SystemDataType");
        attributes.add(typeName(dataType));
        attributes.add("isSearchable");
        attributes.add(isSearchable);
        final boolean genColumn = StringUtils.toBoolean(rs.getString("IS_GENERATEDCOLUMN"), false);
        // IS_NULLABLE text wins when it parses as a boolean; otherwise the numeric NULLABLE column
        // decides, true only for columnNullable.
        final boolean isNullable = StringUtils.toBoolean(rs.getString("IS_NULLABLE"), rs.getInt("NULLABLE") == DatabaseMetaData.columnNullable);
        final boolean isReadOnly = rs.getBoolean("ISREADONLY");
        // Primary-key status is plain membership in the list getColumns fetched beforehand, so
        // names must match exactly, including case.
        final boolean isPrimary = primaryKeys.contains(columnName);
        final boolean isAuto = StringUtils.toBoolean(rs.getString("IS_AUTOINCREMENT"), false);
        return new ColumnInfo2(rs.getInt("ORDINAL_POSITION"), fCatalog, fSchema, fTable, columnName, dataType, 0, columnSize, ColumnPrecision.fromSize(dataType, columnSize), rs.getInt("DECIMAL_DIGITS"), genColumn, true, false, isNullable, isReadOnly, isPrimary, isAuto, rs.getString("REMARKS"), null, attributes);
    }
    
    /**
     * The catalog comes from the caller (readProcedures passes PROCEDURE_CAT); the schema is the
     * row's PROCEDURE_SCHEM, or the argument when that is empty.
     */
    protected ProcedureMetadata readProcedure(final ResultSetReader rs, final String catalog, final String schema) throws Exception {
        final String name = rs.getString("PROCEDURE_NAME");
        return new ProcedureMetadata(catalog, StringUtils.orDefault(rs.getString("PROCEDURE_SCHEM"), schema), name, rs.getString("PROCEDURE_TYPE"), rs.getString("REMARKS"), null);
    }
    
    protected ProcedureParameter readProcedureParameter(final ResultSetReader rs, final String catalog, final String schema, final String spName) throws Exception {
        final String procName = rs.getString("PROCEDURE_NAME");
        final String procSchema = rs.getStringOrDefault("PROCEDURE_SCHEM", schema);
        final String paramName = rs.getString("COLUMN_NAME");
        final int nativeType = rs.getIntOrDefault("DATA_TYPE", -99);
        final int dataType = this.mapSqlType(nativeType);
        final int dataSize = rs.getIntOrDefault("COLUMN_SIZE", 2000);
        final int kind = rs.getIntOrDefault("COLUMN_TYPE", DatabaseMetaData.procedureColumnUnknown);
        return new ProcedureParameter(rs.getInt("ORDINAL_POSITION"), StringUtils.format("[{0}].[{1}].[{2}].[@{3}]", new String[] { catalog, procSchema, procName, paramName }), catalog, procSchema, procName, paramName, kind, dataType, dataSize, ColumnPrecision.fromSize(dataType, dataSize), rs.getInt("SCALE"), StringUtils.toBoolean(rs.getString("IS_NULLABLE"), rs.getInt("NULLABLE") == DatabaseMetaData.procedureNullable), false, typeName(dataType), rs.getString("REMARKS"), null);
    }
    
    /**
     * Hook returning the SQL that fetches the last identity value; with the base null,
     * getLastResultSet finds nothing to run and returns null.
     */
    protected String getIdentitySql(final String identityColumn, final String catalog, final String schema, final String table) throws Exception {
        return null;
    }
    
    /**
     * Converts with the parameter's own type but binds with the normalizeType result; executeQuery
     * and the batch manager call it with 1-based indexes.
     */
    protected void bindParameter(final PreparedStatement pstmt, final Param param, final int index) throws Exception {
        this.log(StringUtils.format("Invoking addQueryParam. Name:{0}, Value:{1}", new String[] { param.getName(), param.getStringValue() }), 5);
        final int dataType = this.normalizeType(param.getType());
        final Object value = this.convertParamValue(param, param.getType());
        this.setParameter(pstmt, index, null, dataType, value, param.getDirection());
    }
    
    /**
     * Picks a name from the parameter, then the procedure metadata, then p plus the index, so
     * index 3 with neither name gives p3. The name is written back only when the parameter had
     * none. Conversion and binding both use the normalized type.
     */
    protected void bindProcedureParameter(final PreparedStatement pstmt, final Param param, final ProcedureParameter parameter, final int index) throws Exception {
        this.log(StringUtils.format("Invoking addSPParam. Name:{0}, Value:{1}", new String[] { param.getName(), param.getStringValue() }), 5);
        String name = param.getName();
        if (StringUtils.isNullOrEmpty(name) && parameter != null) {
            name = parameter.getName();
        }
        if (StringUtils.isNullOrEmpty(name)) {
            name = "p" + index;
        }
        if (StringUtils.isNullOrEmpty(param.getName())) {
            param.setName(name);
        }
        final int dataType = this.normalizeType(param.getType());
        Object value = null;
        value = this.convertParamValue(param, dataType);
        this.setParameter(pstmt, index, null, dataType, value, param.getDirection());
    }
    
    @Override
    public void open() throws Exception {
        // Connects with metadata enabled, so unlike ensureConnected it also logs driver details
        // and copies the driver's autocommit flag.
        this.connect(true);
    }
    
    /**
     * Opens the connection and builds all per-connection helpers. It must not be called while
     * connected, and the settings are resolved before the dialect, which must exist before the
     * identifier rules are created.
     */
    protected void connect(final boolean getMetaData) throws Exception {
        if (this.connection != null) {
            throw new Exception("The connection is opened.");
        }
        // The interceptor gets a context holding the current connection, which is null here, and
        // may supply a connection and say whether this object owns it; if it leaves the connection
        // null, one is opened below.
        if (this.connectionInterceptor != null) {
            final CacheConnectionContext context = new CacheConnectionContext(this.connection);
            this.connectionInterceptor.intercept(context);
            this.connection = context.connection;
            this.ownsConnection = context.ownsConnection;
        }
        else {
            // Without an interceptor, this object always closes what it opens.
            this.ownsConnection = true;
        }
        if (this.connectionSettings == null) {
            throw this.createSqlException("IDataConnection must be set.");
        }
        // A Connection2 is rewritten into a DbConnection with lowercase keys such as
        // connectionstring and commandtimeout, which the property reads just below depend on.
        if (this.connectionSettings instanceof Connection2) {
            this.connectionSettings = this.toConnectionSettings((Connection2)this.connectionSettings);
        }
        // A missing or unparseable commandtimeout keeps 30 seconds.
        this.commandTimeout = StringUtils.parseInt(this.connectionSettings.getProperty("commandtimeout"), 30);
        String providerName = this.connectionSettings.getProperty("providername");
        if (StringUtils.isNullOrEmpty(providerName)) {
            providerName = this.connectionSettings.getProperty("cacheprovider");
        }
        String connectionString = this.connectionSettings.getProperty("connectionstring");
        if (StringUtils.isNullOrEmpty(connectionString)) {
            connectionString = this.connectionSettings.getProperty("cacheconnection");
        }
        this.dialect = this.createDialect(providerName, connectionString, null);
        // The registry value is split on semicolons into dialect aliases; an empty value leaves
        // the dialect's aliases as created.
        final String aliases = CosmosDbRegistry.settings.getValue(ConfigKey.AltQueryProcessor);
        if (aliases.length() > 0) {
            this.dialect.setAliases(StringUtils.split(aliases, true, ';'));
        }
        // Skipped when an interceptor already supplied a connection, so onConnected and the
        // driver-info logging run only for connections opened here.
        if (this.connection == null) {
            ProviderLoader loader = null;
            // When providerpath is set, a loader built from that path is handed to the dialect's
            // connect.
            final String path = this.connectionSettings.getProperty("providerpath");
            if (!StringUtils.isNullOrEmpty(path)) {
                loader = ProviderLoader.load(path);
            }
            this.connection = this.dialect.connect(connectionString, loader);
            // A dialect that returns no connection is logged, when a log writer exists, and
            // reported as an exception naming the driver class.
            if (this.connection == null) {
                if (this.connectionSettings != null && this.connectionSettings.getLogWriter() != null) {
                    this.log(1, "Create Connection failed. The connection is null. Driver: {0}.", new String[] { this.dialect.getDriverClassName() });
                }
                throw this.createSqlException(StringUtils.format("Create Connection failed. The connection is null. Driver: {0}.", new String[] { this.dialect.getDriverClassName() }));
            }
            this.onConnected(this.connection);
            // Only open() passes true; the lazy connect from ensureConnected keeps whatever
            // autoCommit value was cached before.
            if (getMetaData) {
                this.logConnectionInfo();
                this.autoCommit = this.connection.getAutoCommit();
            }
        }
        // Parsed only once per object, from the connection string, or left empty when there is
        // none.
        if (this.connectionProperties == null) {
            if (StringUtils.isNullOrEmpty(connectionString)) {
                this.connectionProperties = new Hashtable();
            }
            else {
                this.connectionProperties = this.parseProperties(connectionString);
            }
        }
        // Rebuilt on every connect; createIdentifierRules asks the dialect for its type info, so
        // the dialect must be set first.
        this.queryProcessor = this.createQueryProcessor();
        this.identifierRules = this.createIdentifierRules();
        this.typeInfoList = this.buildTypeInfo();
        this.storeGmtDatetime = StringUtils.toBoolean(this.getConnectionProperty("storegmtdatetime"), false);
        this.log(1, "The connection is open.", new String[0]);
    }
    
    @Override
    public void close() throws Exception {
        // Errors while closing the statement are ignored so the connection can still be closed.
        if (this.currentStatement != null) {
            try {
                this.currentStatement.close();
            }
            catch (Exception ex) {}
            this.currentStatement = null;
        }
        // Only the pending batch is cleared; the batch manager itself is kept for reuse after
        // reconnecting.
        if (this.batchManager != null) {
            this.batchManager.clearBatch();
        }
        try {
            // A connection supplied by an interceptor that kept ownership is left open.
            if (this.ownsConnection && this.connection != null && !this.connection.isClosed()) {
                this.connection.close();
            }
        }
        finally {
            // The field is cleared even if close() throws, so the next ensureConnected opens a new
            // connection.
            this.connection = null;
        }
        this.log(1, "The connection is closed.", new String[0]);
    }
    
    /**
     * Connects if needed, then calls a public no-argument testConnection on the driver's
     * connection class when one exists; without such a method, connecting alone counts as success.
     * Any failure, unwrapped from InvocationTargetException, is logged and rethrown as an
     * HttpRuntimeException whose message starts with Test Connection.
     */
    @Override
    public void testConnection() throws Exception {
        Throwable error = null;
        try {
            this.ensureConnected();
            this.log("Invoking testConnection", 5);
            Method test = null;
            try {
                test = this.connection.getClass().getMethod("testConnection");
            }
            catch (Throwable t) {}
            if (test != null) {
                test.invoke(this.connection);
            }
            this.log("Success testConnection. ", 5);
        }
        catch (Throwable ex) {
            if (ex instanceof InvocationTargetException) {
                error = ex.getCause();
            }
            else {
                error = ex;
            }
        }
        finally {
            if (error != null) {
                this.log("Error testConnection. ERROR:" + StringUtils.describe(error), 5);
                throw new HttpRuntimeException("Test Connection: " + StringUtils.describe(error));
            }
        }
    }
    
    @Override
    public CatalogMetadata[] getCatalogs() throws Exception {
        // The base returns null; subclasses that list catalogs can feed a result reader to
        // readCatalogs.
        return null;
    }
    
    @Override
    public SchemaMetadata[] getSchemas(final String catalog) throws Exception {
        // The base returns null; readSchemas and readSchema are the helpers an override can use.
        return null;
    }
    
    /**
     * A null kinds array means both TABLE and VIEW; other kind names are ignored, and a repeated
     * kind reruns its query but keeps one copy. Tables come before views. With a table name, the
     * first name match, ignoring case, is returned alone; if nothing matches, the whole list is
     * returned.
     */
    @Override
    public TableMetadata[] getTables(final String catalog, final String schema, final String table, final String[] kinds) throws Exception {
        this.ensureConnected();
        this.log(StringUtils.format("Invoking getTables({0}, {1})", new String[] { catalog, schema }), 5);
        TableMetadata[] tables = new TableMetadata[0];
        TableMetadata[] views = new TableMetadata[0];
        String[] types;
        if (kinds == null) {
            types = new String[] { "TABLE", "VIEW" };
        }
        else {
            types = kinds;
        }
        for (int i = 0; i < types.length; ++i) {
            if (StringUtils.equalsIgnoreCase("TABLE", types[i])) {
                tables = this.queryTables(catalog, schema, true);
            }
            if (StringUtils.equalsIgnoreCase("VIEW", types[i])) {
                views = this.queryTables(catalog, schema, false);
            }
        }
        final TableMetadata[] result = this.concatTables(tables, views);
        if (!StringUtils.isNullOrEmpty(table)) {
            TableMetadata[] array;
            for (int length = (array = result).length, j = 0; j < length; ++j) {
                final TableMetadata info = array[j];
                if (StringUtils.equalsIgnoreCase(info.getTableName(), table)) {
                    return new TableMetadata[] { info };
                }
            }
        }
        return result;
    }
    
    @Override
    public ColumnInfo2[] getColumns(final String catalog, final String schema, final String table) throws Exception {
        this.ensureConnected();
        this.log(StringUtils.format("Invoking getColumns({0}, {1}, {2})", new String[] { catalog, schema, table }), 5);
        final List<String> primaryKeys = this.getPrimaryKeys(catalog, schema, table);
        return this.readColumns(new ResultSetReader(this.connection.getMetaData().getColumns(catalog, schema, table, null)), primaryKeys, catalog, schema, table);
    }
    
    @Override
    public StatisticsMetadata[] getStatistics(final String catalog, final String schema, final String table, final int unique) throws Exception {
        // Statistics are not read by this class; an empty array is returned for any arguments.
        return new StatisticsMetadata[0];
    }
    
    @Override
    public IndexMetadata[] getIndexes(final String catalog, final String schema, final String table) throws Exception {
        // Index metadata is not available through this class and always raises an exception.
        throw new MessageException2("Get_indexes is not supported.");
    }
    
    @Override
    public ProcedureMetadata[] getProcedures(final String catalog, final String schema, final String spName) throws Exception {
        this.ensureConnected();
        this.log(StringUtils.format("Invoking getProcedures({0}, {1})", new String[] { catalog, schema }), 5);
        return this.readProcedures(new ResultSetReader(this.connection.getMetaData().getProcedures(catalog, schema, null)), catalog, schema);
    }
    
    @Override
    public ProcedureParameter[] getProcedureParameters(final String catalog, final String schema, final String spName) throws Exception {
        this.ensureConnected();
        this.log(StringUtils.format("Invoking getProcedureParameters({0}, {1}, {2})", new String[] { catalog, schema, spName }), 5);
        return this.readProcedureParameters(new ResultSetReader(this.connection.getMetaData().getProcedureColumns(catalog, schema, spName, null)), catalog, schema, spName);
    }
    
    @Override
    public ResultSetWrapper executeQuery(final QueryRequest request, ColumnList2 params, final int fetchSize) throws Exception {
        this.ensureConnected();
        final QueryStatement stmt = request.getQuery();
        String sql = null;
        // With QueryPassthrough on, the statement's SQL is sent as written, with no regeneration
        // and no procedure-name handling; an empty text is rejected.
        if (StringUtils.toBoolean(this.connectionSettings.getProperty("QueryPassthrough"), false)) {
            if (StringUtils.isNullOrEmpty(stmt.getStatement().getSql())) {
                throw DriverExceptions.create(this.getProductName(), "The query string is empty.", new Object[0]);
            }
            sql = stmt.getStatement().getSql();
        }
        else {
            // Kind 4 treats the text as a bare procedure name: the parameter list is rebuilt from
            // procedure metadata and the call text is built from it, so dbo.P with two input
            // values becomes {CALL dbo.P(?,?)}.
            sql = this.resolveSqlText(stmt);
            if (stmt.getKind() == 4) {
                params = this.buildOutputParams(sql, params);
                sql = this.buildCallSql(sql, params);
            }
        }
        // A SELECT from sys_datatypes is answered from the cached type list without touching the
        // database, and a virtual SELECT returns the identity lookup for the last table changed.
        if (stmt.getStatement() != null && stmt.getStatement().getSelect() != null) {
            final Clause select = stmt.getStatement().getSelect();
            if (this.isSysDataTypes(select.getFromTableName())) {
                return this.queryMetadata(stmt.getStatement(), params, fetchSize);
            }
            if (select.isVirtual()) {
                return this.getLastResultSet(this.lastResultTable);
            }
        }
        // Ordinary SQL gets a prepared statement only when there are parameters and a plain
        // statement otherwise; procedure calls get a callable statement.
        if (stmt.getKind() != 4 && (!stmt.getStatement().isProcedureCall() || this.getConfig().supportsCallSyntax)) {
            if (params != null && params.size() > 0) {
                this.currentStatement = this.connection.prepareStatement(sql);
            }
            else {
                this.currentStatement = this.connection.createStatement();
            }
        }
        else {
            this.currentStatement = this.connection.prepareCall(sql);
        }
        this.setQueryTimeout(this.currentStatement, this.commandTimeout);
        if (params != null && params.size() > 0) {
            if (stmt.getKind() != 4 && (!stmt.getStatement().isProcedureCall() || this.getConfig().supportsCallSyntax)) {
                // JDBC parameter indexes are 1-based, so list position i is bound at i + 1.
                for (int i = 0; i < params.size(); ++i) {
                    this.bindParameter((PreparedStatement)this.currentStatement, params.get(i), i + 1);
                }
            }
            else {
                // RETURN_VALUE parameters with direction 1 or 3 are bound first so they take the
                // leading ? = slot. For example [a, RETURN_VALUE, b] binds RETURN_VALUE at 1, a at
                // 2 and b at 3, and each other parameter gets the metadata entry at its own list
                // position.
                int index = 0;
                final ProcedureParameter[] parameters = this.getProcedureMeta(stmt, params);
                for (int i = 0; i < params.size(); ++i) {
                    final Param param = params.get(i);
                    if ("RETURN_VALUE".equals(param.getName()) && (param.getDirection() == 3 || param.getDirection() == 1)) {
                        ++index;
                        this.bindProcedureParameter((PreparedStatement)this.currentStatement, param, null, index);
                    }
                }
                for (int i = 0; i < params.size(); ++i) {
                    final Param param = params.get(i);
                    if (!"RETURN_VALUE".equals(param.getName()) || (param.getDirection() != 3 && param.getDirection() != 1)) {
                        ++index;
                        this.bindProcedureParameter((PreparedStatement)this.currentStatement, param, parameters[i], index);
                    }
                }
            }
        }
        // Callable statements are returned unexecuted, wrapped with the parameter list so output
        // values can be read later.
        if (stmt.getKind() == 4 || (stmt.getStatement().isProcedureCall() && !this.getConfig().supportsCallSyntax)) {
            return new CallableResultSet((CallableStatement)this.currentStatement, params, this);
        }
        // These statement types return an update count instead of a result set.
        final boolean isUpdate = stmt.getStatement().getType() == StatementType.INSERT || stmt.getStatement().getType() == StatementType.UPDATE || stmt.getStatement().getType() == StatementType.UPSERT || stmt.getStatement().getType() == StatementType.DELETE || stmt.getStatement().getType() == StatementType.CREATE || stmt.getStatement().getType() == StatementType.ALTERTABLE || stmt.getStatement().getType() == StatementType.DROP || stmt.getStatement().getType() == StatementType.REPLICATE || stmt.getStatement().getType() == StatementType.CACHE || stmt.getStatement().getType() == StatementType.CHECKCACHE;
        // The query path leaves the statement open because the wrapper reads from it; a statement
        // that produces no result set is reported as an update with count -1.
        if (!isUpdate) {
            if (this.currentStatement instanceof PreparedStatement) {
                ((PreparedStatement)this.currentStatement).execute();
            }
            else {
                this.currentStatement.execute(sql);
            }
            final ResultSet resultSet = this.currentStatement.getResultSet();
            if (resultSet == null) {
                return new UpdateResult(-1, null);
            }
            this.log(StringUtils.format("Succeed to execute {0}.", new String[] { sql }), 5);
            return new ResultSetWrapper2(this.currentStatement, resultSet, stmt.getStatement().getStatement(), -1, this);
        }
        else {
            // On the update path the statement is closed in finally whether execution succeeded or
            // not; a failure is logged at level 1 and rethrown.
            int result = 0;
            try {
                if (this.currentStatement instanceof PreparedStatement) {
                    ((PreparedStatement)this.currentStatement).execute();
                }
                else {
                    this.currentStatement.execute(sql);
                }
                result = this.currentStatement.getUpdateCount();
            }
            catch (Exception e) {
                this.log(StringUtils.format("Failed to execute {0}, {1}.", new String[] { sql, StringUtils.describe(e) }), 1);
                throw e;
            }
            finally {
                if (this.currentStatement != null) {
                    try {
                        this.currentStatement.close();
                    }
                    catch (Exception e2) {
                        this.log(StringUtils.format("Failed to close statement {0}, {1}.", new String[] { sql, StringUtils.describe(e2) }), 1);
                    }
                    this.currentStatement = null;
                }
            }
            // The table is remembered only with autoCommit on, so a later virtual SELECT can fetch
            // its new identity value.
            if (stmt.getStatement().getStatement() != null && this.autoCommit) {
                this.lastResultTable = request.getQuery().getStatement().getStatement().getTableRef();
            }
            this.log(StringUtils.format("Succeed to execute {0}, RowsAffected: {1}.", new String[] { sql, result + "" }), 5);
            return new UpdateResult(result, null);
        }
    }
    
    @Override
    public QueryRequest createRequest(final QueryStatement statement) throws Exception {
        // Each request carries the current connection settings with the statement.
        return new DefaultQueryRequest(this.connectionSettings, statement);
    }
    
    /**
     * The base opens no cursors and returns null.
     */
    public QueryResult openCursor(final QueryRequest request) throws Exception {
        return null;
    }
    
    /**
     * Empty hook called at the start of a table; subclasses override it when they need per-table
     * setup.
     */
    public void onTableStart(final TableRef2 table) throws Exception {
    }
    
    public void onTableEnd(final TableRef2 table) throws Exception {
    }
    
    @Override
    public ProcessingOptions transfer(final ResultSetWrapper source, final TableRef2 target, final TransferOptions options) throws Exception {
        if (this.metaDataProvider == null) {
            this.metaDataProvider = this.createMetaDataProvider();
        }
        final TransferOptions fOptions = options.clone();
        final DialectInfo info = this.getConfig();
        // skipHeader is true when no keyword list exists, or when the list contains bulkdelete for
        // primary flag 4 and bulkinsert otherwise.
        if (fOptions.hasPrimaryFlag(4)) {
            fOptions.skipHeader = (info.keywords == null || StringUtils.indexOf(info.keywords, "bulkdelete") > -1);
        }
        else {
            fOptions.skipHeader = (info.keywords == null || StringUtils.indexOf(info.keywords, "bulkinsert") > -1);
        }
        boolean incrementMode = false;
        ((CacheTableSynchronizer)this.metaDataProvider).setRowLimit(options.nullMode);
        // The requested mode is read back before it may be overridden below, so the later
        // capability check uses the caller's mode, not 4 or 0.
        final int currentMode = ((CacheTableSynchronizer)this.metaDataProvider).getRowLimit();
        Exception modeError = null;
        // Example: with the default keywords, mode 4 needs CREATE, ALTER, DROP and INSERT, all
        // present, so a non-strict transfer switches to mode 4 and skips the final check.
        if (!fOptions.strictMode) {
            modeError = this.checkTransferMode(4, fOptions);
            if (modeError == null) {
                ((CacheTableSynchronizer)this.metaDataProvider).setRowLimit(4);
                incrementMode = true;
            }
            else {
                fOptions.strictMode = true;
                this.log(2, "", "Forced to apply the 'INCREMENTAL MODE' option. {0}", new String[] { StringUtils.describe(modeError) });
            }
        }
        else {
            ((CacheTableSynchronizer)this.metaDataProvider).setRowLimit(0);
        }
        // Reached in strict mode, or after the mode 4 fallback; for example mode 2 fails with the
        // default keywords because UPSERT is not listed.
        if (!incrementMode && (modeError = this.checkTransferMode(currentMode, fOptions)) != null) {
            throw modeError;
        }
        return this.metaDataProvider.transfer(source, target, fOptions);
    }
    
    @Override
    public boolean isAutoCommit() throws Exception {
        return this.autoCommit;
    }
    
    @Override
    public void setAutoCommit(final boolean autoCommit) throws Exception {
        this.ensureConnected();
        try {
            this.connection.setAutoCommit(autoCommit);
        }
        catch (SQLException e) {
            if (!"S1011".equals(e.getSQLState())) {
                throw e;
            }
        }
        this.autoCommit = autoCommit;
    }
    
    @Override
    public void beginTransaction() throws Exception {
        this.ensureConnected();
        this.log("Invoking beginTransaction. SQL: ", 5);
    }
    
    @Override
    public void commitTransaction() throws Exception {
        this.ensureConnected();
        this.log("Invoking commitTransaction. ", 5);
        this.connection.commit();
    }
    
    @Override
    public void rollbackTransaction() throws Exception {
        this.ensureConnected();
        this.log("Invoking rollbackTransaction. ", 5);
        this.connection.rollback();
    }
    
    @Override
    public int getIsolation() throws Exception {
        this.ensureConnected();
        switch (this.connection.getTransactionIsolation()) {
            case Connection.TRANSACTION_READ_UNCOMMITTED: {
                return ISOLATION_READ_UNCOMMITTED;
            }
            case Connection.TRANSACTION_READ_COMMITTED: {
                return ISOLATION_READ_COMMITTED;
            }
            case Connection.TRANSACTION_REPEATABLE_READ: {
                return ISOLATION_REPEATABLE_READ;
            }
            case Connection.TRANSACTION_SERIALIZABLE: {
                return ISOLATION_SERIALIZABLE;
            }
            default: {
                return this.isolation;
            }
        }
    }
    
    @Override
    public void setIsolation(final int isolationLevel) throws Exception {
        this.ensureConnected();
        this.isolation = isolationLevel;
        int level = 0;
        switch (isolationLevel) {
            case ISOLATION_READ_UNCOMMITTED: {
                level = Connection.TRANSACTION_READ_UNCOMMITTED;
                break;
            }
            case ISOLATION_READ_COMMITTED: {
                level = Connection.TRANSACTION_READ_COMMITTED;
                break;
            }
            case ISOLATION_REPEATABLE_READ: {
                level = Connection.TRANSACTION_REPEATABLE_READ;
                break;
            }
            case ISOLATION_SERIALIZABLE: {
                level = Connection.TRANSACTION_SERIALIZABLE;
                break;
            }
        }
        this.connection.setTransactionIsolation(level);
    }
    
    @Override
    public void flush() throws Exception {
    }
    
    @Override
    public void releaseRequest(final QueryRequest request) throws Exception {
    }
    
    @Override
    public DialectInfo getConfig() {
        if (this.dialectInfo == null) {
            this.dialectInfo = new DialectInfo();
            this.dialectInfo.keywords = new String[] { "CREATE", "ALTER", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE", "ORDERBY", "LIMIT" };
        }
        return this.dialectInfo;
    }
    
    public ProviderContext2.State getState() {
        return this.state;
    }
    
    /**
     * Closes only when the state marks this object as dedicated; otherwise the connection stays
     * open for reuse.
     */
    public void release() throws Exception {
        if (this.state.dedicated) {
            this.close();
        }
    }
    
    public MetadataReader getMetadataReader() throws Exception {
        return null;
    }
    
    @Override
    public Hashtable getProperties() {
        if (this.connectionProperties == null) {
            return new Hashtable();
        }
        return this.connectionProperties;
    }
    
    /**
     * Requires an open connection; the major and minor version are read once and cached until the
     * object is discarded.
     */
    public ServerVersion getServerVersion() throws Exception {
        if (this.connection == null) {
            throw new SqlException("RealDBException", "The connection is not open.");
        }
        if (this.serverVersion == null) {
            this.serverVersion = new ServerVersion(this.connection.getMetaData().getDatabaseMajorVersion(), this.connection.getMetaData().getDatabaseMinorVersion());
        }
        return this.serverVersion;
    }
    
    /**
     * Comes straight from the contextid connection property, so it is null when the settings are
     * null or lack that key.
     */
    public String getContextId() {
        return this.getConnectionProperty("contextid");
    }
    
    public int getVerbosity() {
        return this.verbosity;
    }
    
    public void setVerbosity(final int verbosity) {
        this.verbosity = verbosity;
    }
    
    public void setConnectionInterceptor(final ConnectionInterceptor interceptor) {
        this.connectionInterceptor = interceptor;
    }
    
    /**
     * The base has no statement handler and returns null.
     */
    public StatementHandler getStatementHandler() {
        return null;
    }
    
    /**
     * Fails when no settings exist, and otherwise opens the connection lazily with connect(false),
     * which skips driver-info logging and does not refresh the cached autoCommit flag.
     */
    public void ensureConnected() throws Exception {
        if (this.connectionSettings == null) {
            throw DriverExceptions.create(this.getProductName(), "The '{0}' connection is not opened", new Object[] { this.getProductName() });
        }
        if (this.connection == null) {
            this.connect(false);
        }
    }
    
    @Override
    public void addBatch(final ParsedStatement statement) throws Exception {
        this.getBatchManager().addBatch(statement);
    }
    
    @Override
    public void addBatch(final ParsedStatement statement, final ColumnList2 params) throws Exception {
        this.getBatchManager().addBatch(statement, params);
    }
    
    @Override
    public void clearBatch() throws Exception {
        this.getBatchManager().clearBatch();
    }
    
    @Override
    public int[] executeBatch() throws Exception {
        return this.getBatchManager().executeBatch();
    }
    
    @Override
    public int getBatchResult(final int index) {
        return this.getBatchManager().getBatchResult(index);
    }
    
    @Override
    public Exception getBatchError(final int index) {
        return this.getBatchManager().getBatchError(index);
    }
    
    @Override
    public int getBatchCount() {
        return this.getBatchManager().getBatchCount();
    }
    
    /**
     * An empty table name returns an empty list without connecting; otherwise the driver's
     * primary-key rows are read through readPrimaryKeys.
     */
    public List<String> getPrimaryKeys(final String catalog, final String schema, final String table) throws Exception {
        this.log(StringUtils.format("Invoking getPrimaryKeys({0}, {1}, {2})", new String[] { catalog, schema, table }), 5);
        final List<String> result = new ArrayList<String>();
        if (StringUtils.isNullOrEmpty(table)) {
            return result;
        }
        this.ensureConnected();
        return this.readPrimaryKeys(new ResultSetReader(this.connection.getMetaData().getPrimaryKeys(catalog, schema, table)), catalog, schema, table);
    }
    
    public Connection getConnection() {
        return this.connection;
    }
    
    public DatabaseDialect getDialect() {
        return this.dialect;
    }
    
    /**
     * Checks each set bit from lowest to highest, and each bit needs its keyword: 1 CREATE, 2
     * ALTER, 4 DROP. It stops at the first missing keyword. For example 5 with the default list is
     * true, any bit above 4 makes it false, flags 0 give true, and a null keyword list allows
     * everything.
     */
    public boolean supportsDdl(final int flags) {
        final DialectInfo config = this.getConfig();
        if (config.keywords == null) {
            return true;
        }
        int flags2 = flags;
        boolean result = true;
        while (result && flags2 > 0) {
            if ((flags2 & 0x1) > 0) {
                result = (StringUtils.indexOf(config.keywords, "CREATE") > -1);
                flags2 &= 0xFFFFFFFE;
            }
            else if ((flags2 & 0x2) > 0) {
                result = (StringUtils.indexOf(config.keywords, "ALTER") > -1);
                flags2 &= 0xFFFFFFFD;
            }
            else {
                if ((flags2 & 0x4) <= 0) {
                    result = false;
                    break;
                }
                result = (StringUtils.indexOf(config.keywords, "DROP") > -1);
                flags2 &= 0xFFFFFFFB;
            }
        }
        return result;
    }
    
    /**
     * Same walk as supportsDdl with 1 INSERT, 2 UPDATE, 4 DELETE, 8 UPSERT and 16 MERGE; for
     * example 17 with the default list is true, 8 is false, and 32 is false.
     */
    public boolean supportsDml(final int flags) {
        final DialectInfo config = this.getConfig();
        if (config.keywords == null) {
            return true;
        }
        int flags2 = flags;
        boolean result = true;
        while (result && flags2 > 0) {
            if ((flags2 & 0x1) > 0) {
                result = (StringUtils.indexOf(config.keywords, "INSERT") > -1);
                flags2 &= 0xFFFFFFFE;
            }
            else if ((flags2 & 0x2) > 0) {
                result = (StringUtils.indexOf(config.keywords, "UPDATE") > -1);
                flags2 &= 0xFFFFFFFD;
            }
            else if ((flags2 & 0x4) > 0) {
                result = (StringUtils.indexOf(config.keywords, "DELETE") > -1);
                flags2 &= 0xFFFFFFFB;
            }
            else if ((flags2 & 0x8) > 0) {
                result = (StringUtils.indexOf(config.keywords, "UPSERT") > -1);
                flags2 &= 0xFFFFFFF7;
            }
            else {
                if ((flags2 & 0x10) <= 0) {
                    result = false;
                    break;
                }
                result = (StringUtils.indexOf(config.keywords, "MERGE") > -1);
                flags2 &= 0xFFFFFFEF;
            }
        }
        return result;
    }
    
    /**
     * Merge is not available in the base and always raises an exception naming the product.
     */
    public void mergeTable(final TableRef2 target, final TableRef2 temp) throws Exception {
        throw new MessageException2(DriverExceptions.formatMessage("The merge operation is not supported in {0} data base.", new Object[] { this.getProductName() }));
    }
    
    /**
     * Both temp-table methods synchronize on the list because it is shared by every caller of this
     * object.
     */
    public void markTempTable(final TableRef2 table) {
        synchronized (this.tempTables) {
            this.tempTables.add(table);
        }
    }
    
    public void unmarkTempTable(final TableRef2 table) {
        synchronized (this.tempTables) {
            this.tempTables.remove(table);
        }
    }
    
    /**
     * Temp tables are not available in the base and always raise an exception naming the product.
     */
    public TableRef2 createTempTable(final TableRef2 owner, final TableRef2 sample, final boolean keepTable) throws Exception {
        throw new MessageException2(DriverExceptions.formatMessage("The create temp table operation is not supported in {0} data base.", new Object[] { this.getProductName() }));
    }
    
    /**
     * The upsert methods always raise an exception in the base; subclasses that support upsert
     * override both.
     */
    public PreparedStatement prepareUpsert(final TableRef2 table, final ColumnInfo2[] columns) throws Exception {
        throw new MessageException2(DriverExceptions.formatMessage("'{0}' operation is not supported in '{1}' database.", new Object[] { "Prepare Upsert Statement", this.getProductName() }));
    }
    
    public void setUpsertParameters(final PreparedStatement pstmt, final Object[] values) throws Exception {
        throw new MessageException2(DriverExceptions.formatMessage("'{0}' operation is not supported in '{1}' database.", new Object[] { "Set Upsert Statement Parameters", this.getProductName() }));
    }
    
    /**
     * Turns an AST back into SQL for this database. The query processor rewrites the statement, a
     * formatter writes it out with qualified names and aliases, and the dialect renders the
     * reparsed text. The identifier rules are cloned so these flags do not change the shared
     * rules, and connect must have run so the rules and dialect exist.
     */
    public String generateSql(final JoinVisitable visible) throws Exception {
        final ParsedStatement statement = new ParsedStatement(visible);
        if (this.queryProcessor != null) {
            this.queryProcessor.apply(statement);
        }
        final ExpressionFormatter formatter = ExpressionFormatter.create();
        final IdentifierQuoter rules = this.identifierRules.clone();
        rules.setQualifyNames(true);
        rules.setUseAliases(true);
        formatter.setIdentifierRules(rules);
        formatter.append(statement.getStatement());
        final String sql = formatter.getText();
        return this.dialect.render(ParsedStatement.parse(sql));
    }
    
    /**
     * This overload puts the product prefix into the message and passes no parameters; the next
     * one passes the prefix separately with parameters.
     */
    public void log(final String message, final int level) {
        this.log(level, "", "[RealDB:" + this.getProductName() + "] " + message, null);
    }
    
    public void log(final int level, final String message, final String[] params) {
        this.log(level, "[RealDB:" + this.getProductName() + "] ", message, params);
    }
    
    /**
     * Messages are dropped when there are no settings or no log writer.
     */
    public void log(final int level, final String prefix, final String message, final String[] params) {
        if (this.connectionSettings != null && this.connectionSettings.getLogWriter() != null) {
            this.connectionSettings.getLogWriter().log(level, prefix, message, params);
        }
    }
    
    /**
     * Helper for subclass queries: prepares, times out and binds the SQL, then returns a reader
     * holding both the statement and the result set, which the caller must close. It uses the
     * connection field directly, so the caller must be connected.
     */
    protected ResultSetReader executeQuery(final String sql, final ColumnList2 params) throws Exception {
        final PreparedStatement pstmt = this.connection.prepareStatement(sql);
        this.setQueryTimeout(pstmt, this.commandTimeout);
        if (params != null && params.size() > 0) {
            for (int i = 0; i < params.size(); ++i) {
                this.bindParameter(pstmt, params.get(i), i + 1);
            }
        }
        final ResultSet resultSet = pstmt.executeQuery();
        return new ResultSetReader(pstmt, resultSet);
    }
    
    /**
     * Reads one kind at a time, TABLE or VIEW, with a null table pattern, and passes the rows to
     * readTables.
     */
    protected TableMetadata[] queryTables(final String catalog, final String schema, final boolean isTable) throws Exception {
        return this.readTables(new ResultSetReader(this.connection.getMetaData().getTables(catalog, schema, null, new String[] { isTable ? "TABLE" : "VIEW" })), catalog, schema, isTable);
    }
    
    /**
     * Tables come first, then views, in their original order; for example 2 tables and 1 view give
     * an array of 3 with the view last.
     */
    protected TableMetadata[] concatTables(final TableMetadata[] tables, final TableMetadata[] views) {
        final TableMetadata[] result = new TableMetadata[tables.length + views.length];
        for (int i = 0; i < tables.length; ++i) {
            result[i] = tables[i];
        }
        for (int i = 0; i < views.length; ++i) {
            result[tables.length + i] = views[i];
        }
        return result;
    }
    
    /**
     * Takes a zero-based column index and adds one for JDBC. Large binary values come back as
     * streams, LONGVARCHAR and CLOB as Clob, and LONGNVARCHAR and NCLOB as NClob. Date and time
     * types use their typed getters; everything else uses getObject.
     */
    protected Object getResultValue(final ResultSet resultSet, final int index, final int dataType) throws Exception {
        Object value = null;
        if (dataType == Types.LONGVARBINARY) {
            value = resultSet.getBinaryStream(index + 1);
        }
        else if (dataType == Types.LONGVARCHAR) {
            value = resultSet.getClob(index + 1);
        }
        else if (dataType == Types.CLOB) {
            value = resultSet.getClob(index + 1);
        }
        else if (dataType == Types.LONGNVARCHAR || dataType == Types.NCLOB) {
            value = resultSet.getNClob(index + 1);
        }
        else if (dataType == Types.DATE) {
            value = resultSet.getDate(index + 1);
        }
        else if (dataType == Types.TIME) {
            value = resultSet.getTime(index + 1);
        }
        else if (dataType == Types.TIMESTAMP) {
            value = resultSet.getTimestamp(index + 1);
        }
        else {
            value = resultSet.getObject(index + 1);
        }
        return value;
    }
    
    /**
     * Starts from the dialect's rules object and sets both case flags from connection properties;
     * applyCase gives upper case priority when both are set.
     */
    protected IdentifierQuoter createIdentifierRules() throws Exception {
        final IdentifierQuoter result = this.dialect.getTypeInfo();
        result.setStoreLowercase(StringUtils.toBoolean(this.getConnectionProperty("storeslowercaseidentifiers"), false));
        result.setStoreUppercase(StringUtils.toBoolean(this.getConnectionProperty("storesuppercaseidentifiers"), false));
        return result;
    }
    
    /**
     * Builds metadata for each result column. The table comes from the AST only when its column
     * count equals the result's, matching by position; otherwise it comes from the driver, or an
     * empty string. A column whose driver type name is uniqueidentifier is reported as UUID. The
     * stored position is zero-based and the primary-key flag is always false.
     */
    protected List<ColumnMeta> buildColumnMeta(final ResultSet srcSet, final JoinVisitable ast) throws Exception {
        final ResultSetMetaData rsMD = srcSet.getMetaData();
        final int count = srcSet.getMetaData().getColumnCount();
        final List<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        for (int i = 0; i < count; ++i) {
            final int idx = i + 1;
            String catalog = null;
            // Some drivers throw here, so a missing catalog name is tolerated and left null.
            try {
                catalog = rsMD.getCatalogName(idx);
            }
            catch (Throwable t) {}
            final String schema = rsMD.getSchemaName(idx);
            String table = null;
            String tableAlias = null;
            if (ast != null && ast.getColumns() != null && ast.getColumns().size() == count) {
                final TableRef2 ref = getTableAt(ast, i);
                if (ref != null) {
                    table = ref.getName();
                    tableAlias = ref.getAlias();
                }
            }
            if (table == null) {
                table = ((rsMD.getTableName(idx) == null) ? "" : rsMD.getTableName(idx));
                tableAlias = table;
            }
            final String label = rsMD.getColumnLabel(idx);
            final boolean primaryKey = false;
            int type = this.mapSqlType(rsMD.getColumnType(idx));
            String systemType = SqlTypes.nameOf(type);
            if (StringUtils.equalsIgnoreCase("uniqueidentifier", rsMD.getColumnTypeName(idx))) {
                systemType = "UUID";
                type = SqlTypes.UUID;
            }
            final List<String> attributes = new ArrayList<String>();
            attributes.add("SystemDataType");
            attributes.add(systemType);
            final ColumnMeta info = new ColumnMeta(idx - 1, catalog, schema, table, tableAlias, label, label, type, 0, rsMD.getColumnDisplaySize(idx), rsMD.getPrecision(idx), rsMD.getScale(idx), false, false, false, rsMD.isNullable(idx) != ResultSetMetaData.columnNoNulls, rsMD.isReadOnly(idx), primaryKey, rsMD.isAutoIncrement(idx), null, null, attributes);
            columns.add(info);
        }
        return columns;
    }
    
    /**
     * Produces the SQL text to send. Kind 4 parses the statement text as a one-, two- or
     * three-part name and quotes it, so db.dbo.P keeps catalog, schema and name while P alone
     * becomes a bare name. A parsed AST is regenerated through generateSql, with procedure calls
     * wrapped in braces when the dialect lacks call syntax; on a parse error or without an AST the
     * raw SQL is used.
     */
    protected String resolveSqlText(final QueryStatement stmt) throws Exception {
        final String sqlText = null;
        final ParsedStatement statement = stmt.getStatement();
        this.log("Invoking resolveSQLText. SQL: " + statement.getSql(), 5);
        String result = null;
        if (stmt.getKind() == 4) {
            final String objectName = (!StringUtils.isNullOrEmpty(sqlText)) ? sqlText : statement.getSql();
            final TokenStream stream = new TokenStream(objectName);
            final String[] parts = ParserUtils.parseNameParts(stream);
            TableRef2 ref = null;
            if (parts.length == 3) {
                ref = new TableRef2(parts[0], parts[1], parts[2]);
            }
            else if (parts.length == 2) {
                ref = new TableRef2(null, parts[0], parts[1], parts[1]);
            }
            else {
                ref = new TableRef2(null, null, parts[0], parts[0]);
            }
            result = this.buildQualifiedName(ref);
        }
        else if (statement.getError() == null) {
            if (statement.getStatement() != null) {
                result = this.generateSql(statement.getStatement());
                if (statement.isProcedureCall() && !this.getConfig().supportsCallSyntax) {
                    result = "{" + result + "}";
                }
            }
            else {
                result = statement.getSql();
            }
        }
        else {
            result = statement.getSql();
        }
        this.log("Success build query string. SQL:" + result, 5);
        return result;
    }
    
    /**
     * Null and empty names are returned unchanged; trimming happens only when a case rule applies,
     * and upper case wins when both flags are set.
     */
    protected String applyCase(final String name) {
        String result = name;
        if (!StringUtils.isNullOrEmpty(result)) {
            if (this.identifierRules.isStoreUppercase()) {
                result = name.trim().toUpperCase();
            }
            else if (this.identifierRules.isStoreLowercase()) {
                result = name.trim().toLowerCase();
            }
        }
        return result;
    }
    
    /**
     * Returns null instead of failing when no settings are attached.
     */
    protected String getConnectionProperty(final String key) {
        if (this.connectionSettings != null) {
            return this.connectionSettings.getProperty(key);
        }
        return null;
    }
    
    /**
     * Skips empty names and exact-case duplicates, then always closes the reader, ignoring errors
     * on close; a null reader gives an empty result.
     */
    protected CatalogMetadata[] readCatalogs(final ResultSetReader rs) throws Exception {
        final List<String> catalogs = new ArrayList<String>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final String catalog = this.readTableCat(rs);
                    if (!StringUtils.isNullOrEmpty(catalog) && !catalogs.contains(catalog)) {
                        this.log(StringUtils.format("CatalogInfo Catalog:{0}", new String[] { catalog }), 5);
                        catalogs.add(catalog);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getCatalogs. CatalogCount:" + catalogs.size(), 5);
        return CatalogMetadata.fromNames(catalogs.toArray(new String[catalogs.size()]));
    }
    
    /**
     * Keeps the first entry for each catalog and schema pair, compared ignoring case; the log line
     * inside the loop fires for the duplicate that is dropped. The reader is always closed.
     */
    protected SchemaMetadata[] readSchemas(final ResultSetReader rs, final String catalog) throws Exception {
        final List<SchemaMetadata> schemas = new ArrayList<SchemaMetadata>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final SchemaMetadata info = this.readSchema(rs, catalog);
                    if (info != null) {
                        boolean addNew = true;
                        for (int i = 0; i < schemas.size(); ++i) {
                            final SchemaMetadata existInfo = schemas.get(i);
                            if (StringUtils.equalsIgnoreCase(info.getCatalog(), existInfo.getCatalog()) && StringUtils.equalsIgnoreCase(info.getSchema(), existInfo.getSchema())) {
                                this.log(StringUtils.format("SchemaInfo Catalog:{0}, Schema:{1}", new String[] { info.getCatalog(), info.getSchema() }), 5);
                                addNew = false;
                            }
                        }
                        if (addNew) {
                            schemas.add(info);
                        }
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getSchemas. SchemaCount:" + schemas.size(), 5);
        return schemas.toArray(new SchemaMetadata[schemas.size()]);
    }
    
    /**
     * Collects every non-null table built by readTable, using each row's own catalog and schema,
     * and always closes the reader.
     */
    protected TableMetadata[] readTables(final ResultSetReader rs, final String catalog, final String schema, final boolean isTable) throws Exception {
        this.log(StringUtils.format("Invoking getTables({0}, {1}, {2})", new String[] { catalog, schema, isTable + "" }), 5);
        final List<TableMetadata> tables = new ArrayList<TableMetadata>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final TableMetadata info = this.readTable(rs, this.readTableCat(rs), this.readTableSchem(rs), isTable);
                    if (info != null) {
                        this.log(StringUtils.format("TableInfo Catalog:{0}, Schema:{1}, Name:{2}", new String[] { info.getCatalog(), info.getSchema(), info.getTableName() }), 5);
                        tables.add(info);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getTables. tableCount:" + tables.size(), 5);
        return tables.toArray(new TableMetadata[tables.size()]);
    }
    
    /**
     * Catalog and schema come from each row, but the table name is the caller's argument, which
     * readColumn uses only when the row lacks TABLE_NAME.
     */
    protected ColumnInfo2[] readColumns(final ResultSetReader rs, final List<String> primaryKeys, final String catalog, final String schema, final String table) throws Exception {
        final List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final ColumnInfo2 info = this.readColumn(rs, primaryKeys, this.readTableCat(rs), this.readTableSchem(rs), table);
                    if (info != null) {
                        this.log(StringUtils.format("ColumnInfo Name:{0}, TypeCode:{1}", new String[] { info.getName(), info.getDataType() + "" }), 5);
                        columns.add(info);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getColumns. columnCount:" + columns.size(), 5);
        return columns.toArray(new ColumnInfo2[columns.size()]);
    }
    
    /**
     * Each row's catalog comes from PROCEDURE_CAT, while the schema argument is only a fallback
     * for rows without PROCEDURE_SCHEM.
     */
    protected ProcedureMetadata[] readProcedures(final ResultSetReader rs, final String catalog, final String schema) throws Exception {
        final List<ProcedureMetadata> procs = new ArrayList<ProcedureMetadata>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final ProcedureMetadata info = this.readProcedure(rs, this.readProcedureCat(rs), schema);
                    if (info != null) {
                        this.log(StringUtils.format("SpInfo Catalog:{0}, Schema:{1}, Name:{2}", new String[] { info.getCatalog(), info.getSchema(), info.getName() }), 5);
                        procs.add(info);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getProcedures. Count:" + procs.size(), 5);
        return procs.toArray(new ProcedureMetadata[procs.size()]);
    }
    
    /**
     * Each row's catalog comes from PROCEDURE_CAT; the result keeps driver order, which later code
     * relies on to line up values and metadata.
     */
    protected ProcedureParameter[] readProcedureParameters(final ResultSetReader rs, final String catalog, final String schema, final String spName) throws Exception {
        final List<ProcedureParameter> paramers = new ArrayList<ProcedureParameter>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final ProcedureParameter info = this.readProcedureParameter(rs, this.readProcedureCat(rs), schema, spName);
                    if (info != null) {
                        this.log(StringUtils.format("SpParameterInfo SpName:{0}, Name:{1}, TypeName:{2}, TypeCode:{3}", new String[] { info.getProcedureName(), info.getName(), info.getTypeName(), info.getDataType() + "" }), 5);
                        paramers.add(info);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getProcedureParameters. Count:" + paramers.size(), 5);
        return paramers.toArray(new ProcedureParameter[paramers.size()]);
    }
    
    /**
     * Rows whose column name is empty are skipped; the returned list is what readColumn checks for
     * primary-key membership.
     */
    protected List<String> readPrimaryKeys(final ResultSetReader rs, final String catalog, final String schema, final String table) throws Exception {
        final List<String> keys = new ArrayList<String>();
        if (rs != null) {
            try {
                while (rs.advance()) {
                    final String column = this.readPrimaryKeyColumn(rs, catalog, schema, table);
                    if (!StringUtils.isNullOrEmpty(column)) {
                        this.log("PrimaryKey: " + column, 5);
                        keys.add(column);
                    }
                }
            }
            finally {
                try {
                    rs.close();
                }
                catch (Exception ex) {}
            }
        }
        this.log("Success getPrimaryKeys. Count:" + keys.size(), 5);
        return keys;
    }
    
    /**
     * Same mapping as parseParameterMode: IN, OUT, INOUT or IN/OUT, and anything else gives
     * procedureColumnUnknown.
     */
    protected int parseParameterKind(final String kind) {
        if (StringUtils.equals("IN", kind)) {
            return DatabaseMetaData.procedureColumnIn;
        }
        if (StringUtils.equals("OUT", kind)) {
            return DatabaseMetaData.procedureColumnOut;
        }
        if (StringUtils.equals("INOUT", kind) || StringUtils.equals("IN/OUT", kind)) {
            return DatabaseMetaData.procedureColumnInOut;
        }
        return DatabaseMetaData.procedureColumnUnknown;
    }
    
    /**
     * Returns false when the dialect builds no grouped query. Otherwise it compares the server's
     * major.minor with the text from dialect.getDefaultSchema(): the server wins on a higher
     * major, and on an equal major needs a minor at least as high. Example: server 12.1 against
     * 11.5 is true, against 12.2 false, against 12.1 true. Any exception, such as text without a
     * dot, gives false.
     */
    protected boolean checkServerVersion() throws Exception {
        final String sql = this.dialect.buildGroupedQuery("dummy", "dummy", new ArrayList(), new int[0]);
        if (StringUtils.isNullOrEmpty(sql)) {
            return false;
        }
        try {
            final String versionText = this.dialect.getDefaultSchema();
            if (versionText == null) {
                return false;
            }
            final String curVersionText = this.connection.getMetaData().getDatabaseMajorVersion() + "." + this.connection.getMetaData().getDatabaseMinorVersion();
            final String[] versions = StringUtils.split(curVersionText, true, ".");
            final String[] requstVersions = StringUtils.split(versionText, true, ".");
            final int vA = StringUtils.toInt(versions[0]);
            final int rvA = StringUtils.toInt(requstVersions[0]);
            if (vA > rvA) {
                return true;
            }
            if (vA != rvA) {
                return false;
            }
            if (StringUtils.toInt(versions[1]) < StringUtils.toInt(requstVersions[1])) {
                return false;
            }
            return true;
        }
        catch (Exception err) {
            return false;
        }
    }
    
    /**
     * Unlike generateSql, this uses the shared identifier rules as they are, without cloning them.
     */
    protected String buildQualifiedName(final TableRef2 ref) throws Exception {
        final ExpressionFormatter formatter = ExpressionFormatter.create();
        formatter.setIdentifierRules(this.identifierRules);
        return formatter.formatTable(ref);
    }
    
    protected String quoteIdentifier(final String value) {
        return this.identifierRules.quoteName(value);
    }
    
    /**
     * Verbosity defaults to 1 when the property is missing or unparseable; the provider must be a
     * CacheTableSynchronizer because transfer casts to that type.
     */
    protected MetaDataProvider createMetaDataProvider() {
        final String verbosityText = this.connectionSettings.getProperty("Verbosity");
        int verbosity = 1;
        if (!StringUtils.isNullOrEmpty(verbosityText)) {
            try {
                verbosity = StringUtils.parseInt(verbosityText, verbosity);
            }
            catch (NumberFormatException ex) {}
        }
        return new CacheTableSynchronizer(this, this.connectionSettings.getLogWriter(), verbosity);
    }
    
    protected boolean isSysDataTypes(final String name) {
        return StringUtils.equalsIgnoreCase(name, "sys_datatypes");
    }
    
    /**
     * Answers SELECTs over system tables from local data; sys_datatypes is the only table served.
     */
    protected ResultSetWrapper queryMetadata(final ParsedStatement statement, final ColumnList2 params, final int nRows) throws Exception {
        final Clause fMainBlock = statement.getSelect();
        if (fMainBlock == null) {
            DriverExceptions.create(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { statement.getSql() });
        }
        final TableRef2 fromRef = fMainBlock.getTableRef();
        if (fromRef.isTemporary() || fromRef.getSource() != null) {
            DriverExceptions.create(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { statement.getSql() });
        }
        final ColumnList selectFields = fMainBlock.getColumns();
        if (selectFields.size() != 1) {
            DriverExceptions.create(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { statement.getSql() });
        }
        if (!(selectFields.get(0) instanceof SqlFunction)) {
            DriverExceptions.create(this.getProductName(), "The '{0}' metadata query does not support. Such as SELECT * FROM sys_datatypes.", new Object[] { statement.getSql() });
        }
        // The answer comes from the type list built at connect, not from the database.
        if (StringUtils.equalsIgnoreCase(fromRef.getName(), "sys_datatypes")) {
            return this.createTypeInfoResult(this.typeInfoList);
        }
        // Any other system table name raises an exception naming it.
        throw DriverExceptions.create(this.getProductName(), "The '{0}' system table does not support.", new Object[] { fromRef.getName() });
    }
    
    /**
     * Builds twelve records, one each for VARCHAR, BIT, BINARY, BIGINT, INTEGER, SMALLINT, FLOAT,
     * DOUBLE, DECIMAL, DATE, TIME and TIMESTAMP, in that order, which is also the row order of
     * sys_datatypes results. Field b holds the Types code that getTypeInfoByName matches; there is
     * no UUID record.
     */
    protected Vector buildTypeInfo() throws SQLException {
        final Vector typeList = new Vector();
        TypeInfoRecord info = new TypeInfoRecord();
        info.a = "VARCHAR";
        info.b = Types.VARCHAR;
        info.c = 4000;
        info.d = "VARCHAR";
        info.e = null;
        info.f = "VARCHAR";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "BIT";
        info.b = Types.BOOLEAN;
        info.c = 1;
        info.d = "BIT";
        info.e = null;
        info.f = "BIT";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        // The only record with g false and e containing length, so buildTypeParams uses the
        // caller's length for it and falls back to c, Integer.MAX_VALUE, when the length is
        // missing or below 1.
        info = new TypeInfoRecord();
        info.a = "BINARY";
        info.b = Types.BINARY;
        info.c = Integer.MAX_VALUE;
        info.d = "BINARY({0})";
        info.e = "length";
        info.f = "BINARY";
        info.g = false;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "BIGINT";
        info.b = Types.BIGINT;
        info.c = 19;
        info.d = "BIGINT";
        info.e = null;
        info.f = "BIGINT";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "INTEGER";
        info.b = Types.INTEGER;
        info.c = 10;
        info.d = "INTEGER";
        info.e = null;
        info.f = "INTEGER";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "SMALLINT";
        info.b = Types.SMALLINT;
        info.c = 5;
        info.d = "SMALLINT";
        info.e = null;
        info.f = "SMALLINT";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "FLOAT";
        info.b = Types.FLOAT;
        info.c = 24;
        info.d = "FLOAT";
        info.e = null;
        info.f = "FLOAT";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "DOUBLE";
        info.b = Types.DOUBLE;
        info.c = 53;
        info.d = "DOUBLE";
        info.e = null;
        info.f = "DOUBLE";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        // The only numeric record whose h is false and whose e names both precision and scale, so
        // buildTypeParams clamps the caller's values against c 38 and i 38 for it.
        info = new TypeInfoRecord();
        info.a = "DECIMAL";
        info.b = Types.DECIMAL;
        info.c = 38;
        info.d = "DECIMAL({0},{1})";
        info.e = "precision, scale";
        info.f = "DECIMAL";
        info.g = true;
        info.h = false;
        info.i = "38";
        info.j = "0";
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "DATE";
        info.b = Types.DATE;
        info.c = 3;
        info.d = "DATE";
        info.e = null;
        info.f = "DATE";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "TIME";
        info.b = Types.TIME;
        info.c = 5;
        info.d = "TIME";
        info.e = null;
        info.f = "TIME";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        info = new TypeInfoRecord();
        info.a = "TIMESTAMP";
        info.b = Types.TIMESTAMP;
        info.c = 8;
        info.d = "TIMESTAMP";
        info.e = null;
        info.f = "TIMESTAMP";
        info.g = true;
        info.h = true;
        info.i = null;
        info.j = null;
        typeList.add(info);
        return typeList;
    }
    
    /**
     * Direction 0 binds the value only, 1 and 3 register an out parameter only, and 2 does both. A
     * null value goes to setNull with the given type. A typed setter is used only when the value's
     * class matches the type, so an INTEGER holding a Long falls back to setObject. Out
     * registration needs a CallableStatement and otherwise raises Incorrect statement type.
     */
    protected void setParameter(final PreparedStatement pstmt, final int index, final String paramName, final int dataType, final Object value, final int direction) throws Exception {
        if (direction == 0 || direction == 2) {
            if (value == null) {
                pstmt.setNull(index, dataType);
            }
            else {
                boolean funcSet = false;
                switch (dataType) {
                    case Types.BINARY: {
                        if (value instanceof byte[]) {
                            funcSet = true;
                            pstmt.setBytes(index, (byte[])value);
                        }
                        break;
                    }
                    case Types.DECIMAL: {
                        if (value instanceof BigDecimal) {
                            funcSet = true;
                            pstmt.setBigDecimal(index, (BigDecimal)value);
                        }
                        break;
                    }
                    case Types.INTEGER: {
                        if (value instanceof Integer) {
                            funcSet = true;
                            pstmt.setInt(index, (Integer)value);
                        }
                        break;
                    }
                    case Types.SMALLINT: {
                        if (value instanceof Short) {
                            funcSet = true;
                            pstmt.setShort(index, (Short)value);
                        }
                        break;
                    }
                    case Types.FLOAT: {
                        if (value instanceof Float) {
                            funcSet = true;
                            pstmt.setFloat(index, (Float)value);
                        }
                        break;
                    }
                    case Types.DOUBLE: {
                        if (value instanceof Double) {
                            funcSet = true;
                            pstmt.setDouble(index, (Double)value);
                        }
                        break;
                    }
                    case Types.VARCHAR: {
                        if (value instanceof String) {
                            funcSet = true;
                            pstmt.setString(index, (String)value);
                        }
                        break;
                    }
                    case Types.BOOLEAN: {
                        if (value instanceof Boolean) {
                            funcSet = true;
                            pstmt.setBoolean(index, (Boolean)value);
                        }
                        break;
                    }
                    case Types.DATE: {
                        if (value instanceof Date) {
                            funcSet = true;
                            pstmt.setDate(index, (Date)value);
                        }
                        break;
                    }
                    case Types.TIME: {
                        if (value instanceof Time) {
                            funcSet = true;
                            pstmt.setTime(index, (Time)value);
                        }
                        break;
                    }
                    case Types.TIMESTAMP: {
                        if (value instanceof Timestamp) {
                            funcSet = true;
                            pstmt.setTimestamp(index, (Timestamp)value);
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                if (!funcSet) {
                    pstmt.setObject(index, value);
                }
            }
        }
        if (direction == 1 || direction == 2 || direction == 3) {
            if (!(pstmt instanceof CallableStatement)) {
                throw this.createSqlException("Incorrect statement type.");
            }
            ((CallableStatement)pstmt).registerOutParameter(index, dataType);
        }
    }
    
    /**
     * Empty hook run right after a connection is opened here, before driver info is logged; it is
     * not called for connections supplied by an interceptor.
     */
    protected void onConnected(final Connection con) {
    }
    
    /**
     * The name goes through typeCodeFor, so an unknown name matches the VARCHAR record; the list
     * is null until connect has built it.
     */
    protected Vector getTypeInfoByName(final String typeName) {
        final int searchCode = typeCodeFor(typeName);
        final Vector vecTypes = new Vector();
        for (int i = 0; i < this.typeInfoList.size(); ++i) {
            final TypeInfoRecord info = (TypeInfoRecord)this.typeInfoList.get(i);
            if (info.b == searchCode) {
                vecTypes.add(info);
            }
        }
        return vecTypes;
    }
    
    /**
     * Returns null for a missing parameter or value. The subclass's convertValue runs first, then
     * the result is coerced by type from the parameter's string value when it is not already the
     * expected class; empty text gives null. For example SMALLINT 12 becomes Short 12, and DECIMAL
     * abc fails BigDecimal parsing and falls back to 0.0. Types with no case, such as CHAR, raise
     * an exception.
     */
    protected Object convertParamValue(final Param param, final int dataType) throws Exception {
        if (param == null || param.getValue() == null) {
            return null;
        }
        final Object value = param.getValue();
        int flag = 0;
        // Flag 1 is passed to convertValue only when replaceinvaliddateswithnull is true.
        if (StringUtils.toBoolean(this.getConnectionProperty("replaceinvaliddateswithnull"), false)) {
            flag = 1;
        }
        Object fValue = this.convertValue(value, dataType, flag);
        switch (dataType) {
            case Types.SMALLINT:
            case Types.TINYINT: {
                if (!(fValue instanceof Short)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = StringUtils.parseShort(text, (short)0);
                    break;
                }
                break;
            }
            case Types.BINARY: {
                // BINARY, BLOB and JAVA_OBJECT accept only byte arrays after conversion and raise
                // an exception naming the parameter otherwise.
                if (!(fValue instanceof byte[])) {
                    throw this.createSqlException("The value of parameter '" + param.getName() + "' is not a valid binaray data.");
                }
                break;
            }
            case Types.BLOB:
            case Types.JAVA_OBJECT: {
                if (!(fValue instanceof byte[])) {
                    throw this.createSqlException("The value of parameter '" + param.getName() + "' is not a valid blob data.");
                }
                break;
            }
            case Types.FLOAT: {
                if (!(fValue instanceof Float)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = StringUtils.parseFloat(text, 0.0f);
                    break;
                }
                break;
            }
            case Types.DECIMAL: {
                if (!(fValue instanceof BigDecimal)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    try {
                        fValue = new BigDecimal(text.trim());
                    }
                    catch (NumberFormatException ex) {
                        fValue = BigDecimal.valueOf(StringUtils.parseDouble(text, 0.0));
                    }
                }
                break;
            }
            case Types.DOUBLE: {
                if (!(fValue instanceof Double)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = StringUtils.parseDouble(text, 0.0);
                }
                break;
            }
            case Types.BOOLEAN: {
                if (!(fValue instanceof Boolean)) {
                    fValue = StringUtils.toBoolean(param.getStringValue(), false);
                    break;
                }
                break;
            }
            case Types.BIGINT: {
                // A Long from convertValue is not a BigInteger, so it is reparsed from text, with
                // zero passed as the parser's fallback.
                if (!(fValue instanceof BigInteger)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = StringUtils.parseBigInteger(text, BigInteger.ZERO);
                    break;
                }
                break;
            }
            case Types.INTEGER: {
                if (fValue instanceof Boolean) {
                    // A Boolean bound to INTEGER becomes 1 or 0.
                    fValue = (((Boolean)fValue) ? 1 : 0);
                    break;
                }
                if (!(fValue instanceof Integer)) {
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = StringUtils.parseInt(text, 0);
                    break;
                }
                break;
            }
            case Types.DATE: {
                if (!(fValue instanceof Date)) {
                    // The format is set before reading the text, so a Date value arrives as
                    // year-month-day text that Date.valueOf accepts.
                    param.setFormat(this.getDateFormat());
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = Date.valueOf(text);
                    break;
                }
                break;
            }
            case Types.TIME: {
                if (!(fValue instanceof Time)) {
                    param.setFormat(this.getTimeFormat());
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = Time.valueOf(text);
                    break;
                }
                break;
            }
            case Types.TIMESTAMP: {
                // A Long is read as epoch milliseconds; other non-Timestamp values are formatted
                // with getDateTimeFormat and parsed with Timestamp.valueOf.
                if (fValue instanceof Long) {
                    fValue = new Timestamp((Long)fValue);
                }
                else if (!(fValue instanceof Timestamp)) {
                    param.setFormat(this.getDateTimeFormat());
                    final String text = param.getStringValue();
                    if (StringUtils.isNullOrEmpty(text)) {
                        fValue = null;
                        break;
                    }
                    fValue = Timestamp.valueOf(text);
                }
                break;
            }
            // UUID and VARCHAR always bind the parameter's string value, whatever convertValue
            // returned.
            case SqlTypes.UUID: {
                fValue = param.getStringValue();
                break;
            }
            case Types.VARCHAR: {
                fValue = param.getStringValue();
                break;
            }
            default: {
                throw this.createSqlException("Does not support data type: " + param.getType() + ".");
            }
        }
        return fValue;
    }
    
    /**
     * A null table gives an empty column-list result. Otherwise the first identity column is found
     * and the subclass's identity SQL is run through executeQuery as a kind 1 statement. No
     * identity column or no SQL gives null, and errors are logged at level 4 and also give null.
     */
    protected ResultSetWrapper getLastResultSet(final TableRef2 table) throws Exception {
        if (table == null) {
            return new ColumnListResultSet(new ColumnInfo2[0]);
        }
        try {
            String identityColumn = null;
            final ColumnInfo2[] columns = this.getColumns(table.getCatalog(), table.getSchema(), table.getName());
            for (int i = 0; columns != null && i < columns.length; ++i) {
                if (columns[i].isIdentity()) {
                    identityColumn = columns[i].getName();
                    break;
                }
            }
            if (!StringUtils.isNullOrEmpty(identityColumn)) {
                final String query = this.getIdentitySql(identityColumn, table.getCatalog(), table.getSchema(), table.getName());
                this.log("getIdentityValueSql: " + query, 5);
                if (!StringUtils.isNullOrEmpty(query)) {
                    final QueryRequest request = this.createRequest(new QueryStatement(ParsedStatement.parse(query), 1));
                    return this.executeQuery(request, null, 0);
                }
            }
            return null;
        }
        catch (Exception e) {
            this.log(4, "[Execute GetLastResultSet]", "Getting \"{0}\" LastResultSet failed. Error:{1}", new String[] { table.getFullName(), StringUtils.describe(e) });
            return null;
        }
    }
    
    /**
     * Runs a statement only for its side effects; the result and the request are closed in finally
     * even when execution throws.
     */
    protected void executeAndClose(final QueryStatement statement, final ColumnList2 params, final int fetchSize) throws Exception {
        QueryRequest request = null;
        ResultSetWrapper result = null;
        try {
            request = this.createRequest(statement);
            result = this.executeQuery(request, params, fetchSize);
        }
        finally {
            if (result != null) {
                result.close();
            }
            if (request != null) {
                request.close();
            }
        }
    }
    
    /**
     * Hook whose result connect stores once as the connection properties; the base returns an
     * empty table for any string.
     */
    protected Hashtable parseProperties(final String connectionString) throws Exception {
        return new Hashtable();
    }
    
    /**
     * Removes the first prefix that matches, ignoring case, for example jdbc:x:db with prefixes
     * {jdbc:x:} gives db; null prefixes or no match return the value unchanged.
     */
    protected String stripPrefix(final String value, final String[] prefixes) {
        if (value == null) {
            return value;
        }
        if (prefixes != null) {
            for (int i = 0; i < prefixes.length; ++i) {
                if (StringUtils.startsWithIgnoreCase(value, prefixes[i], true)) {
                    return value.substring(prefixes[i].length());
                }
            }
        }
        return value;
    }
    
    /**
     * Parses key-value options after any protocol prefix. For jdbc:foo:a=1 the first '=' is at 10,
     * and the colons at 4 and 8 both come before it, so parsing starts after 8 with a=1. Text
     * without '=' is parsed whole.
     */
    public Hashtable parseOptions(final String option) throws Exception {
        if (StringUtils.isNullOrEmpty(option)) {
            return new Hashtable();
        }
        final String propertiesString = option.trim();
        int protocolIndex = -1;
        final int equalIndex = propertiesString.indexOf("=");
        int dicIndex = propertiesString.indexOf(":");
        // Find the last ':' that comes before the first '=' so any leading protocol prefix is skipped.
        if (dicIndex > -1) {
            while (dicIndex < equalIndex) {
                protocolIndex = dicIndex;
                dicIndex = propertiesString.indexOf(58, dicIndex + 1);
                if (dicIndex == -1 || (dicIndex > equalIndex && equalIndex != -1)) {
                    break;
                }
            }
        }
        String realProperties = null;
        // A colon at position 0 is not treated as a prefix, so the whole string is parsed.
        if (protocolIndex > 0) {
            if (protocolIndex + 1 >= propertiesString.length()) {
                return new Hashtable();
            }
            realProperties = propertiesString.substring(protocolIndex + 1);
        }
        else {
            realProperties = propertiesString;
        }
        return ColumnCatalog.parseProperties(realProperties);
    }
    
    /**
     * Builds the full parameter list for a procedure called by name, in the driver's metadata
     * order. Input values come from the caller's list by position when none of its entries is
     * named, and by name otherwise; OUT and RETURN entries get null values. Each entry's direction
     * comes from mapParamKind and its type from the metadata.
     */
    private ColumnList2 buildOutputParams(final String sqlText, final ColumnList2 assignedParams) throws Exception {
        String catalog = null;
        String schema = null;
        String name = null;
        final TokenStream stream = new TokenStream(sqlText);
        final String[] parts = ParserUtils.parseNameParts(stream);
        if (parts[0] != null) {
            catalog = parts[0];
        }
        if (parts[1] != null) {
            schema = parts[1];
        }
        if (parts[2] != null) {
            name = parts[2];
        }
        final ProcedureParameter[] params = this.getProcedureParameters(catalog, schema, name);
        boolean hasNoNameParam = true;
        if (assignedParams != null) {
            for (final Param param : assignedParams.params()) {
                if (!StringUtils.isNullOrEmpty(param.getName())) {
                    hasNoNameParam = false;
                    break;
                }
            }
        }
        boolean hasReturnParam = false;
        if (params.length > 0) {
            // A leading RETURN_VALUE of kind 5 shifts positional matching by one, so metadata
            // [RETURN_VALUE, a, b] with caller values [10, 20] gives a=10 and b=20.
            hasReturnParam = (StringUtils.equalsIgnoreCase(params[0].getName(), "RETURN_VALUE") && params[0].getColumnType() == KIND_RETURN);
        }
        final ColumnList2 result = new ColumnList2();
        for (int i = 0; i < params.length; ++i) {
            final ProcedureParameter param2 = params[i];
            Object value = null;
            if (param2.getColumnType() == KIND_INOUT || param2.getColumnType() == KIND_IN) {
                Param p = null;
                if (hasNoNameParam) {
                    int index = i;
                    if (hasReturnParam) {
                        index = i - 1;
                    }
                    // Positions outside the caller's list give a null value instead of failing.
                    p = ((assignedParams != null && index >= 0 && index < assignedParams.size()) ? assignedParams.get(index) : null);
                }
                else {
                    // Name matching ignores case; a metadata parameter with no caller match is
                    // sent with a null value.
                    p = this.findParam(assignedParams, param2.getName());
                }
                value = ((p == null) ? null : p.getValue());
            }
            final Param outParam = new Param(param2.getName(), value);
            outParam.setDirection(mapParamKind(param2.getColumnType()));
            outParam.setType(param2.getDataType());
            result.add(outParam);
        }
        return result;
    }
    
    /**
     * Returns the first entry whose name matches ignoring case, or null; callers reach it only
     * when the list is non-null and has a named entry.
     */
    private Param findParam(final ColumnList2 params, final String paramName) {
        for (int i = 0; i < params.size(); ++i) {
            final Param param = params.get(i);
            if (StringUtils.equalsIgnoreCase(param.getName(), paramName)) {
                return param;
            }
        }
        return null;
    }
    
    /**
     * The log writer is captured when the manager is created, so later changes to the settings'
     * writer do not reach it.
     */
    private BatchStatement getBatchManager() {
        if (this.batchManager == null) {
            this.batchManager = new BatchManager(this, this.connectionSettings.getLogWriter());
        }
        return this.batchManager;
    }
    
    /**
     * The exception source is the product name followed by DataAccess.
     */
    protected SqlException createSqlException(final String message) {
        return new SqlException(this.getProductName() + "DataAccess", message);
    }
    
    /**
     * Logs driver and database names and versions at level 5; errors reading them are logged
     * instead of thrown, so a connect never fails here.
     */
    protected void logConnectionInfo() {
        if (this.connectionSettings != null && this.connectionSettings.getLogWriter() != null) {
            try {
                this.log(5, "RealDB Connected. Driver Name: '{0}', Driver Version: '{1}', Driver DB Product Name: '{2}', Driver DB Product Version: '{3}'", new String[] { this.connection.getMetaData().getDriverName(), this.connection.getMetaData().getDriverVersion(), this.connection.getMetaData().getDatabaseProductName(), this.connection.getMetaData().getDatabaseProductVersion() });
            }
            catch (Exception error) {
                this.log(5, "", "Failed to retrieve the driver's DataSourceInformation: " + StringUtils.describe(error), null);
            }
        }
    }
    
    /**
     * Turns each type record into a row of its ten fields in a-to-j order and builds a row set
     * from them, one row per record in list order.
     */
    private ResultSetWrapper createTypeInfoResult(final Vector eleTypeInfo) throws Exception {
        final Vector typeList = new Vector();
        for (int i = 0; i < eleTypeInfo.size(); ++i) {
            final TypeInfoRecord oneinfo = (TypeInfoRecord)eleTypeInfo.get(i);
            final Vector typenode = new Vector();
            typenode.add(oneinfo.a);
            typenode.add(oneinfo.b);
            typenode.add(oneinfo.c);
            typenode.add(oneinfo.d);
            typenode.add(oneinfo.e);
            typenode.add(oneinfo.f);
            typenode.add(oneinfo.g);
            typenode.add(oneinfo.h);
            typenode.add(oneinfo.i);
            typenode.add(oneinfo.j);
            typeList.add(typenode);
        }
        return RowSetFactory.create(RowSetFactory.ROW_TYPE, typeList);
    }
    
    /**
     * Alternative column reader for drivers with different columns: precision comes from
     * NUMERICPRECISION, nullability defaults to true, and the primary-key flag comes from the
     * row's IS_KEY instead of the primaryKeys list.
     */
    protected ColumnInfo2 readColumnFallback(final ResultSetReader rs, final List<String> primaryKeys, final String catalog, final String schema, final String table) throws Exception {
        final String fCatalog = rs.getStringOrDefault("TABLE_CAT", catalog);
        final String fSchema = rs.getStringOrDefault("TABLE_SCHEM", schema);
        final String fTable = rs.getStringOrDefault("TABLE_NAME", table);
        final String columnName = rs.getString("COLUMN_NAME");
        final int dataType = this.mapSqlType(rs.getIntOrDefault("DATA_TYPE", -99));
        final int columnSize = rs.getIntOrDefault("COLUMN_SIZE", 2000);
        final String isSearchable = this.getSearchability(rs.getIntOrDefault("DATA_TYPE", -99), "");
        final List<String> attributes = new ArrayList<String>();
        attributes.add("SystemDataType");
        attributes.add(typeName(dataType));
        attributes.add("isSearchable");
        attributes.add(isSearchable);
        return new ColumnInfo2(rs.getInt("ORDINAL_POSITION"), fCatalog, fSchema, fTable, columnName, dataType, 0, columnSize, rs.getInt("NUMERICPRECISION"), rs.getInt("DECIMAL_DIGITS"), rs.getBoolean("IS_GENERATEDCOLUMN"), true, false, StringUtils.toBoolean(rs.getString("IS_NULLABLE"), true), rs.getBoolean("ISREADONLY"), rs.getBoolean("IS_KEY"), StringUtils.toBoolean(rs.getString("IS_AUTOINCREMENT"), false), rs.getString("REMARKS"), null, attributes);
    }
    
    /**
     * Returns {a, first argument, second argument}, with empty strings for missing parts. Numeric
     * types use precision and scale only when e names them. With h set, c and i replace the
     * caller's values; without it, the caller's length is clamped to 1..c and the precision
     * argument to 0..i and at most the length. Example with the DECIMAL record: 10 and 2 give
     * {DECIMAL, 10, 2}, 50 becomes 38, -3 becomes 0, and 5 with 9 gives 5 and 5.
     */
    protected static String[] buildTypeParams(final TypeInfoRecord dataType, final String length, final String precision) throws Exception {
        String[] params = null;
        if (isNumericType(dataType.b)) {
            boolean usePrecision = false;
            boolean useScale = false;
            // INTEGER and the other numeric records have a null e, so they produce no arguments,
            // for example {INTEGER, "", ""}.
            if (!StringUtils.isNullOrEmpty(dataType.e) && dataType.e.contains("precision")) {
                usePrecision = true;
                if (dataType.e.contains("scale")) {
                    useScale = true;
                }
            }
            final int maxPre = dataType.c;
            final int maxScale = StringUtils.parseInt(dataType.i, -1);
            int lengthInt = StringUtils.parseInt(length, -1);
            int precisionInt = StringUtils.parseInt(precision, -1);
            if (dataType.h) {
                lengthInt = maxPre;
                precisionInt = maxScale;
            }
            else {
                if (lengthInt < 1 || lengthInt > maxPre) {
                    lengthInt = maxPre;
                }
                if (precisionInt < 0) {
                    precisionInt = 0;
                }
                if (precisionInt > maxScale) {
                    precisionInt = maxScale;
                }
                if (precisionInt > lengthInt) {
                    precisionInt = lengthInt;
                }
            }
            if (usePrecision) {
                if (useScale) {
                    params = new String[] { lengthInt + "", precisionInt + "" };
                }
                else {
                    params = new String[] { lengthInt + "" };
                }
            }
        }
        else {
            boolean bMax = false;
            boolean bLength = false;
            if (!StringUtils.isNullOrEmpty(dataType.e)) {
                // max length is tested first because it also contains length; with g set it yields
                // max, otherwise it yields nothing.
                if (dataType.e.contains("max length")) {
                    bMax = true;
                }
                else if (dataType.e.contains("length")) {
                    bLength = true;
                }
            }
            if (dataType.g) {
                if (bMax) {
                    params = new String[] { "max" };
                }
                else if (bLength) {
                    params = new String[] { dataType.c + "" };
                }
            }
            else if (bLength) {
                final int lengthInt2 = StringUtils.parseInt(length, -1);
                if (lengthInt2 < 1) {
                    params = new String[] { dataType.c + "" };
                }
                else {
                    params = new String[] { lengthInt2 + "" };
                }
            }
        }
        if (params == null || params.length == 0) {
            return new String[] { dataType.a, "", "" };
        }
        if (params.length == 1) {
            return new String[] { dataType.a, params[0], "" };
        }
        return new String[] { dataType.a, params[0], params[1] };
    }
    
    /**
     * Matching ignores case; BIT maps to BOOLEAN, and unknown or null names fall back to VARCHAR.
     */
    protected static int typeCodeFor(final String typeName) {
        if (StringUtils.equalsIgnoreCase(typeName, "BINARY")) {
            return Types.BINARY;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "BIT")) {
            return Types.BOOLEAN;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "DATE")) {
            return Types.DATE;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "TIMESTAMP")) {
            return Types.TIMESTAMP;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "TIME")) {
            return Types.TIME;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "DECIMAL")) {
            return Types.DECIMAL;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "DOUBLE")) {
            return Types.DOUBLE;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "SMALLINT")) {
            return Types.SMALLINT;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "INTEGER")) {
            return Types.INTEGER;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "BIGINT")) {
            return Types.BIGINT;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "FLOAT")) {
            return Types.FLOAT;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "UUID")) {
            return SqlTypes.UUID;
        }
        if (StringUtils.equalsIgnoreCase(typeName, "VARCHAR")) {
            return Types.VARCHAR;
        }
        return Types.VARCHAR;
    }
    
    /**
     * Each slot holds the target position i when the target column name exists in the source, with
     * matchMode 1 passed as the lookup flag, and -1 otherwise. For example targets id, name, x
     * against a source with id and name give [0, 1, -1]. If no target column is found, an
     * exception is raised.
     */
    protected Integer[] buildUpdateMapping(final ColumnInfo2[] sourceColumns, final ColumnInfo2[] targetColumns, final TransferOptions options) throws Exception {
        final Integer[] mapped = new Integer[targetColumns.length];
        for (int i = 0; i < targetColumns.length; ++i) {
            final int index = TempTableHelper.indexOfColumn(sourceColumns, targetColumns[i].getName(), options.matchMode == 1);
            if (index != -1) {
                mapped[i] = i;
            }
            else {
                mapped[i] = -1;
            }
        }
        boolean bFound = false;
        for (int i = 0; i < mapped.length; ++i) {
            if (mapped[i] != -1) {
                bFound = true;
                break;
            }
        }
        if (!bFound) {
            throw new SqlException("createUpdateMapping", "All columns can not be found in source.");
        }
        return mapped;
    }
    
    /**
     * Gives the lower-case names stored as SystemDataType in readColumn; TIMESTAMP reads as
     * datetime and VARCHAR as string, UUID keeps upper case, and unlisted codes give an empty
     * string.
     */
    public static String typeName(final int type) {
        switch (type) {
            case Types.BIGINT: {
                return "bigint";
            }
            case Types.BINARY: {
                return "binary";
            }
            case Types.BOOLEAN: {
                return "boolean";
            }
            case Types.FLOAT: {
                return "float";
            }
            case Types.DECIMAL: {
                return "decimal";
            }
            case Types.INTEGER: {
                return "integer";
            }
            case Types.DOUBLE: {
                return "double";
            }
            case Types.TIMESTAMP: {
                return "datetime";
            }
            case Types.DATE: {
                return "date";
            }
            case Types.TIME: {
                return "time";
            }
            case Types.TINYINT: {
                return "tinyint";
            }
            case Types.SMALLINT: {
                return "smallint";
            }
            case Types.VARCHAR: {
                return "string";
            }
            case Types.BLOB: {
                return "blob";
            }
            case SqlTypes.UUID: {
                return "UUID";
            }
            case Types.JAVA_OBJECT: {
                return "object";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Reads the instant's UTC calendar fields and rebuilds a Timestamp from them with the field
     * constructor, which reads fields in the JVM default zone. So in a UTC+2 JVM a value at 10:00Z
     * (12:00 local) becomes one showing 10:00 local.
     */
    protected static Timestamp normalizeToUtc(final Timestamp source) {
        final Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(source.getTime());
        calendar.setTimeZone(AbstractDbAccess.UTC_ZONE);
        final int year = calendar.get(Calendar.YEAR) - 1900;
        final int mouth = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        final int second = calendar.get(Calendar.SECOND);
        final int millisecond = calendar.get(Calendar.MILLISECOND);
        final int nanosecond = millisecond * 1000000;
        return new Timestamp(year, mouth, day, hour, minute, second, nanosecond);
    }
    
    /**
     * Does the reverse of normalizeToUtc: it reads the timestamp's fields in the default zone and
     * sets them as UTC, so in a UTC+2 JVM a value showing 10:00 local becomes 10:00Z, which shows
     * 12:00 local.
     */
    protected static Timestamp fromUtcTimestamp(final Timestamp dateTime) {
        final Calendar cal = new GregorianCalendar(AbstractDbAccess.UTC_ZONE);
        cal.set(Calendar.YEAR, dateTime.getYear() + 1900);
        cal.set(Calendar.MONTH, dateTime.getMonth());
        cal.set(Calendar.DAY_OF_MONTH, dateTime.getDate());
        cal.set(Calendar.HOUR_OF_DAY, dateTime.getHours());
        cal.set(Calendar.MINUTE, dateTime.getMinutes());
        cal.set(Calendar.SECOND, dateTime.getSeconds());
        cal.set(Calendar.MILLISECOND, (int)(dateTime.getTime() % 1000L));
        final java.util.Date utcDate = cal.getTime();
        return new Timestamp(utcDate.getTime());
    }
    
    /**
     * The utc flag decides whether the time comes from the provider's source clock or from the
     * provider itself.
     */
    protected static Object toTimestamp(final ClockProvider provider, final boolean utc) {
        if (utc) {
            return new Timestamp(provider.getSource().now().getTime());
        }
        return new Timestamp(provider.now().getTime());
    }
    
    /**
     * Uses the hour, minute and second fields of the deprecated Time constructor, so the result's
     * date part is fixed by that constructor.
     */
    protected static Time toTime(final ClockProvider provider) {
        return new Time(provider.hour(), provider.minute(), provider.second());
    }
    
    /**
     * Takes a zero-based position; with utc set, the shared UTC calendar tells the driver how to
     * read the stored value.
     */
    protected static Object getTimestampValue(final ResultSet rs, final int position, final boolean utc) throws SQLException {
        if (utc) {
            return rs.getTimestamp(position + 1, AbstractDbAccess.UTC_CALENDAR);
        }
        return rs.getTimestamp(position + 1);
    }
    
    /**
     * Only column options that are also a JoinVisitable can name a table; any other options give
     * null.
     */
    static TableName findTableName(final ColumnMetaOptions columns, final int index) {
        return columns instanceof JoinVisitable ? getTableAt((JoinVisitable)columns, index) : null;
    }
    
    /**
     * Finds the statement's table for the column at a zero-based index by the column's table name,
     * passing null when the column has no table; an index past the end gives null.
     */
    protected static TableRef2 getTableAt(final JoinVisitable statement, final int index) {
        if (statement != null && index < statement.getColumns().size()) {
            final Column column = statement.getColumns().get(index);
            return statement.getTableByName((column.getTable() == null) ? null : column.getTable().getName());
        }
        return null;
    }
    
    /**
     * Returns an exception instead of throwing it so transfer can try mode 4 and fall back. Mode
     * checks apply only with primary flag 2: mode 3 needs INSERT, 2 needs UPSERT, 4 needs CREATE,
     * ALTER, DROP and INSERT, and any other mode needs CREATE, DROP and MERGE. Primary flag 4
     * needs DELETE, and backup flags add their own checks; null means the mode can proceed.
     */
    protected Exception checkTransferMode(final int mode, final TransferOptions options) {
        if (options.hasPrimaryFlag(2)) {
            switch (mode) {
                default: {
                    // 0x5 asks supportsDdl for CREATE and DROP, and 16 asks supportsDml for MERGE,
                    // which the default keyword list has.
                    if (!this.supportsDdl(0x5) || !this.supportsDml(16)) {
                        return new Exception("The 'TEMP TABLE MERGE' transfer mode cannot proceed as it requires create, drop and merge capabilities.");
                    }
                    break;
                }
                case 3: {
                    if (!this.supportsDml(0x1)) {
                        return new Exception("The 'INSERT' transfer mode cannot proceed as it requires insert capabilities.");
                    }
                    break;
                }
                case 2: {
                    if (!this.supportsDml(0x8)) {
                        return new Exception("The 'UPSERT' transfer mode cannot proceed as it requires upsert capabilities.");
                    }
                    break;
                }
                case 4: {
                    if (!this.supportsDdl(0x7) || !this.supportsDml(0x1)) {
                        return new Exception("The 'TEMP TABLE INSERT' transfer mode cannot proceed as it requires create, drop, rename and insert capabilities.");
                    }
                    break;
                }
            }
        }
        if (options.hasPrimaryFlag(4) && !this.supportsDml(0x4)) {
            return new Exception("The 'GET DELETE' transfer mode cannot proceed as it requires delete capabilities.");
        }
        if (options.backupFlags != 0) {
            // 0x6 asks supportsDdl for ALTER and DROP.
            if (options.hasPrimaryFlag(1) && options.hasSecondaryFlag(1) && !this.supportsDdl(0x6)) {
                return new Exception("The 'RENAME BACKUP MANAGER' cannot proceed as it requires drop table and rename table capabilities.");
            }
            if (options.hasPrimaryFlag(2) && options.hasTertiaryFlag(1) && (!this.supportsDdl(0x5) || !this.supportsDml(0x1))) {
                return new Exception("The 'ROWS BACKUP MANAGER' cannot proceed as it requires create table, drop table and insert-select capabilities.");
            }
        }
        return null;
    }
    
    /**
     * Gives the display name of a JDBC procedure column constant; any other value gives an empty
     * string.
     */
    private static String paramModeName(final int mode) {
        switch (mode) {
            default: {
                return "";
            }
            case DatabaseMetaData.procedureColumnUnknown: {
                return "UNKNOWN";
            }
            case DatabaseMetaData.procedureColumnIn: {
                return "IN";
            }
            case DatabaseMetaData.procedureColumnInOut: {
                return "INOUT";
            }
            case DatabaseMetaData.procedureColumnResult: {
                return "RESULT";
            }
            case DatabaseMetaData.procedureColumnOut: {
                return "OUT";
            }
            case DatabaseMetaData.procedureColumnReturn: {
                return "RETURN";
            }
        }
    }
    
    /**
     * Turns JDBC column kinds into the directions setParameter understands: IN 0 (value only), OUT
     * 1 (out only), INOUT 2 (both), RETURN 3 (out only); unknown and result columns become 0.
     */
    private static int mapParamKind(final int direction) {
        if (direction == DatabaseMetaData.procedureColumnIn) {
            return 0;
        }
        if (direction == DatabaseMetaData.procedureColumnInOut) {
            return 2;
        }
        if (direction == DatabaseMetaData.procedureColumnOut) {
            return 1;
        }
        if (direction == DatabaseMetaData.procedureColumnReturn) {
            return 3;
        }
        return 0;
    }
    
    /**
     * These types take the precision and scale branch in buildTypeParams; every other type takes
     * the length branch.
     */
    private static boolean isNumericType(final int dataType) {
        return dataType == Types.INTEGER || dataType == Types.BIGINT || dataType == Types.SMALLINT || dataType == Types.FLOAT || dataType == Types.DOUBLE || dataType == Types.DECIMAL || dataType == Types.TINYINT;
    }
    
    /**
     * Returns null when there are no parameters. The procedure name comes from the statement text
     * for kind 4, or else from the EXEC or CALL clause. Without a name, an array of nulls the size
     * of the parameter list is returned, so bindProcedureParameter receives null metadata for
     * every position.
     */
    private ProcedureParameter[] getProcedureMeta(final QueryStatement stmt, final ColumnList2 params) throws Exception {
        if (params != null && params.size() > 0) {
            String catalog = null;
            String schema = null;
            String spName = null;
            final ParsedStatement parsedStatement = stmt.getStatement();
            if (stmt.getKind() == 4) {
                final TokenStream stream = new TokenStream(parsedStatement.getSql());
                final String[] parts = ParserUtils.parseNameParts(stream);
                if (parts[0] != null) {
                    catalog = parts[0];
                }
                if (parts[1] != null) {
                    schema = parts[1];
                }
                if (parts[2] != null) {
                    spName = parts[2];
                }
            }
            else if (stmt.getStatement().getExec() != null) {
                final TableRef2 table = parsedStatement.getExec().getTableRef();
                catalog = table.getCatalog();
                schema = table.getSchema();
                spName = table.getName();
            }
            else if (parsedStatement.getCall() != null) {
                final TableRef2 table = parsedStatement.getCall().getTableRef();
                catalog = table.getCatalog();
                schema = table.getSchema();
                spName = table.getName();
            }
            if (spName != null) {
                return this.getProcedureParameters(catalog, schema, spName);
            }
            return new ProcedureParameter[params.size()];
        }
        else {
            return null;
        }
    }
    
    /**
     * Turns a Connection2 into a settings object. Every property, under its normalized key, goes
     * to the subclass's connection-string builder. Then a fixed set of common keys is copied, some
     * renamed: convertdatetimetogmt becomes storegmtdatetime and cachecommandtimeout becomes
     * commandtimeout. The result is layered over the current settings object.
     */
    private DbConnection toConnectionSettings(final Connection2 settings) throws Exception {
        final HashMap<String, String> keys = new HashMap<String, String>();
        for (final String key : settings.getAllPropertyNames()) {
            final String value = settings.getProperty(key);
            keys.put(StringUtils.normalizeName(key), value);
        }
        final String connectionString = this.buildConnectionString(keys);
        final Hashtable commonSettings = new Hashtable();
        putProperty(commonSettings, "storegmtdatetime", settings.getProperty("convertdatetimetogmt"));
        putProperty(commonSettings, "datetimestringformat", settings.getProperty("DateTimeStringFormat"));
        putProperty(commonSettings, "booleanasbit", settings.getProperty("BooleanAsBit"));
        putProperty(commonSettings, "querypassthrough", settings.getProperty("QueryPassthrough"));
        putProperty(commonSettings, "ignoretypeerrors", settings.getProperty("ignoretypeerrors"));
        putProperty(commonSettings, "connectionstring", connectionString);
        putProperty(commonSettings, "commandtimeout", settings.getProperty("cachecommandtimeout"));
        return new ConnectionProperties(commonSettings, this.connectionSettings);
    }
    
    /**
     * Keys are stored in lower case; a null value removes the key instead of storing null, since
     * Hashtable rejects null values.
     */
    private static void putProperty(final Hashtable commonSettings, final String key, final String value) {
        final String fKey = key.toLowerCase();
        if (value == null) {
            if (commonSettings.containsKey(fKey)) {
                commonSettings.remove(fKey);
            }
        }
        else {
            commonSettings.put(fKey, value);
        }
    }
    
    // Shortens an over-long name and appends a hash-based suffix.
    protected static String truncateName(final String text, final int maxLength) {
        // Names of maxLength or shorter, and any length when maxLength is 0 or less, are returned
        // as they are.
        String fText = text;
        if (maxLength > 0 && fText.length() > maxLength) {
            // The suffix is an underscore plus at least four hex digits, and the prefix is cut to
            // leave room for it. For example a 23-character name with maxLength 10 and a
            // five-character suffix keeps its first five characters, giving ten in total.
            final String invalidIdentifier = "_" + String.format("%04X", fText.hashCode() % 65535);
            final String pack = fText.substring(0, maxLength - invalidIdentifier.length());
            fText = pack + invalidIdentifier;
        }
        return fText;
    }
    
    /**
     * Returns the same reference when the name fits. Otherwise it builds a copy with the truncated
     * name, keeping the alias only for delimited names; catalog, schema, source, database, server,
     * instance and options are kept.
     */
    protected static TableRef2 truncateTableName(final TableRef2 ref, final int maxLength) {
        final String name = ref.getName();
        if (name.length() > maxLength) {
            final String fName = truncateName(name, maxLength);
            if (ref.isDelimited()) {
                return new TableRef2(ref.getCatalog(), ref.getSchema(), fName, ref.getAlias(), ref.getSource(), ref.getDatabase(), ref.getServer(), ref.getInstance(), ref.getOptions());
            }
            return new TableRef2(ref.getCatalog(), ref.getSchema(), fName, null, ref.getSource(), ref.getDatabase(), ref.getServer(), ref.getInstance(), ref.getOptions());
        }
        else {
            return ref;
        }
    }
    
    /**
     * Plain holder of a type's name, kind, schema, catalog and remarks, with public fields set
     * once by the constructor.
     */
    class TypeEntry
    {
        public String name;
        public String type;
        public String schema;
        public String catalog;
        public String remarks;
        
        public TypeEntry(final String name, final String type, final String schema, final String catalog, final String remarks) {
            this.name = name;
            this.type = type;
            this.schema = schema;
            this.catalog = catalog;
            this.remarks = remarks;
        }
    }
    
    /**
     * Batches rows on one prepared statement made from the first addBatch call; later calls only
     * bind and add parameters until clearBatch drops the statement. executeBatch keeps the
     * statement, so more rows can be added and run again.
     */
    class BatchManager implements BatchStatement
    {
        private AbstractDbAccess parent;
        private LogWriter logWriter;
        /**
         * Per-row counts from the last executeBatch, or null after clearing, before any run, or
         * when a new statement is being built.
         */
        private int[] results;
        /**
         * Counts rows added since the last clearBatch; executeBatch does not reset it.
         */
        private int pendingCount;
        private PreparedStatement batch;
        
        public BatchManager(final AbstractDbAccess parent, final LogWriter writer) {
            this.parent = parent;
            this.logWriter = writer;
        }
        
        @Override
        public void addBatch(final ParsedStatement statement) throws Exception {
            this.addBatch(statement, null);
        }
        
        /**
         * The first call generates the SQL through the parent and prepares it on the parent's
         * connection field, so the parent must already be connected. Later calls reuse that
         * statement regardless of the SQL they pass.
         */
        @Override
        public void addBatch(final ParsedStatement statement, final ColumnList2 params) throws Exception {
            if (this.logWriter != null) {
                this.logWriter.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", StringUtils.format("Add batch. SQL: {0}", new String[] { statement.getSql() }), "SQL ", "Bulk  ");
            }
            if (this.batch == null) {
                this.results = null;
                final String sql = this.parent.generateSql(statement.getStatement());
                this.batch = this.parent.connection.prepareStatement(sql);
            }
            if (params != null) {
                for (int i = 0; i < params.size(); ++i) {
                    this.parent.bindParameter(this.batch, params.get(i), i + 1);
                }
            }
            this.batch.addBatch();
            ++this.pendingCount;
        }
        
        /**
         * Empties the JDBC batch and then drops the statement, so the next addBatch prepares a new
         * one from its own SQL.
         */
        @Override
        public void clearBatch() throws Exception {
            if (this.logWriter != null) {
                this.logWriter.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", "Clearing the batch.", "SQL ", "Bulk  ");
            }
            if (this.batch != null) {
                this.batch.clearBatch();
            }
            this.batch = null;
            this.results = null;
            this.pendingCount = 0;
        }
        
        /**
         * Runs the pending rows and sums their counts for the log, for example [1, 1, 3] logs 5;
         * without a statement the result is null.
         */
        @Override
        public int[] executeBatch() throws Exception {
            if (this.logWriter != null) {
                this.logWriter.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", "Starting to executing batch.", "SQL ", "Bulk  ");
            }
            int rows = 0;
            this.results = null;
            if (this.batch != null) {
                this.results = this.batch.executeBatch();
            }
            if (this.results != null) {
                for (int i = 0; i < this.results.length; ++i) {
                    rows += this.results[i];
                }
            }
            if (this.logWriter != null) {
                this.logWriter.log(5, "[ |Q-Id]\t[SQL |Bulk  ] [RealDB Batch Manager]", StringUtils.format("Executing batch is finished. Effected Rows: {0}", new String[] { rows + "" }), "SQL ", "Bulk  ");
            }
            return this.results;
        }
        
        /**
         * Out-of-range indexes, or no results yet, give 0 instead of an exception.
         */
        @Override
        public int getBatchResult(final int index) {
            if (this.results == null) {
                return 0;
            }
            if (index < 0 || index >= this.results.length) {
                return 0;
            }
            return this.results[index];
        }
        
        /**
         * Per-row errors are not tracked here, so the result is always null.
         */
        @Override
        public Exception getBatchError(final int index) {
            return null;
        }
        
        @Override
        public int getBatchCount() {
            return this.pendingCount;
        }
    }
}
