/*
 * Translates a parsed SQL statement into HTTP requests for a No-SQL service and writes result
 * rows: column metadata through writeColumns and a single aggregate row through emitColumns.
 * initialize must run first. It reads the connection properties, sets the static separator, the
 * signing settings and type detection, and for DML statements loads the table's catalog columns
 * into columnDefs. Documents are then fed through loadColumnValues, which gathers column names or
 * sampled values, and through applyAggregates or accumulateRow, which fold values into an
 * aggregates table. Requests are signed with an HMAC token over the verb, the resource and a date
 * fixed when the object is built.
 */
package DortaVio;

import java.sql.Types;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Prepares SQL statements for the No-SQL service and writes result column metadata.
 */
public class SqlTranslator {
    /**
     * Value names for metadata rows; writeColumn sets the partition path, database RID and
     * collection RID names on the _rid row.
     */
    protected static final String schemaRidKey = "OTHER:SCHEMARID";
    protected static final String partitionPathKey = "OTHER:PARTITIONPATH";
    protected static final String dbRidKey = "OTHER:DBRID";
    protected static final String collRidKey = "OTHER:COLLRID";
    protected static final String spRidKey = "OTHER:SPRID";
    protected static final String spColKey = "OTHER:SPCOL";
    /**
     * Used when the rowScanDepth property is not given.
     */
    private static final int defaultRowScanDepth = 100;
    private static final String apiVersion = "1.0";
    private static final String masterTokenType = "master";

    /**
     * These response paths and codes are handed to configureErrorResponse in initialize, which
     * tells it where service errors sit in the JSON body.
     */
    private static final String[] messagePath = {"/json/message"};
    private static final String[] codePath = {"/json/code"};
    private static final String[] errorCodePath = {"/json/code"};
    private static final String[] throttleCodes = {"429"};

    /**
     * Columns named here are marked IsReadOnly by writeColumn.
     */
    private static final String[] systemPropertyNames = {"_etag", "_rid", "_attachments", "_self", "_ts"};

    public static String internalNameKey = "other:internalname";
    /**
     * This field is static, so the value initialize reads from SeparatorCharacter applies to every
     * instance and to the static path helpers.
     */
    public static char separator = '.';
    protected JsonOpSettings opSettings;

    protected ColumnOptions columnOptions = new ColumnOptions();

    protected SqlQueryTranslator columnDefs;

    protected ResultColumnList resultMeta;

    protected StatementType statementType;

    protected Boolean databaseFallback = false;

    protected boolean typeDetection;

    protected int rowScanDepth;

    protected TableRef2 statementInfo;

    protected QueryContext2 context;

    protected PropertyBag properties;

    protected Connection2 connection;

    protected ParsedStatement query;

    protected String consistency;

    protected String partitionPath;

    protected String dbRid;

    protected String collRid;

    /**
     * Set by the first loadColumnValues call and reused by later calls, which ignore their own
     * index map.
     */
    protected HashMap columnIndexMap = null;

    /**
     * Computed once per instance. generateAuthToken signs this same text and lookupDatabaseRid
     * sends it as x-ms-date, so the signature and the header always agree.
     */
    protected String dateHeader = ClockProvider.getInstance().getHttpDate();

    protected String accountEndpoint;

    protected boolean calculateAggregates = true;

    protected Integer rowCount = 0;


    /**
     * <var>columnNames</var> holds the column names seen when type detection is off.
     */
    private Hashtable<String, String> columnNames = new Hashtable<>();

    private String accountKey;

    private String tokenType;

    /**
     * Holds partitionPath without its first character; writeColumns sets it and writeColumn
     * compares it to decide IsKey.
     */
    private String partitionKeyPath;

    /**
     * Name of the id column that applyAggregates and accumulateRow read; it is set only through
     * setIdColumn.
     */
    private String idColumnName;

    // The Class StringComparator orders column names.
    class StringComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            // Orders by CommonUtil.compare; both arguments must be Strings or the cast fails.
            return CommonUtil.compare((String) o1, (String) o2);
        }
    }

    /**
     * The Class ColumnData is a wrapper class of index of a column and Vector of
     * Columns of a document.
     */
    class ColumnData {

        /** <var>columnIndex</var> is a HashMap of columns with the column index. */
        private HashMap columnIndex;

        /** <var>columns</var> is a Vector containing column values. */
        private Vector columns;

        /**
         * Instantiates a new column data.
         *
         * @param columnIndex a HashMap of columns with the column index.
         * @param cols a Vector containing column values.
         */
        ColumnData(HashMap columnIndex, Vector cols) {
            this.columnIndex = columnIndex;
            columns = cols;
        }

        /**
         * Gets the column index.
         *
         * @return the column Index
         */
        public HashMap getColumnIndex() {
            return columnIndex;
        }

        /**
         * Gets the columns.
         *
         * @return the columns
         */
        public Vector getColumns() {
            return columns;
        }
    }

    /**
     * Maps the names of built-in SQL functions to their categories.
     *
     * @return function name to category
     */
    public static Hashtable<String, String> functionCategories() {
        // A fresh table is built on each call, so a caller may change the result freely. Keys are
        // lower-case function names.
        Hashtable<String, String> temp;
        temp = new Hashtable();

        // Mathematical functions
        temp.put("abs", "mathematical");
        temp.put("ceiling", "mathematical");
        temp.put("floor", "mathematical");
        temp.put("exp", "mathematical");
        temp.put("log", "mathematical");
        temp.put("log10", "mathematical");
        temp.put("round", "mathematical");
        temp.put("trunc", "mathematical");
        temp.put("sqrt", "mathematical");
        temp.put("square", "mathematical");
        temp.put("power", "mathematical");
        temp.put("sign", "mathematical");
        temp.put("acos", "mathematical");
        temp.put("asin", "mathematical");
        temp.put("atan", "mathematical");
        temp.put("atn2", "mathematical");
        temp.put("cos", "mathematical");
        temp.put("cot", "mathematical");
        temp.put("degrees", "mathematical");
        temp.put("pi", "mathematical");
        temp.put("radians", "mathematical");
        temp.put("sin", "mathematical");
        temp.put("tan", "mathematical");

        // Type Checking
        temp.put("is_array", "type_checking");
        temp.put("is_bool", "type_checking");
        temp.put("is_null", "type_checking");
        temp.put("is_number", "type_checking");
        temp.put("is_object", "type_checking");
        temp.put("is_string", "type_checking");
        temp.put("is_defined", "type_checking");
        temp.put("is_primitive", "type_checking");

        // String functions
        temp.put("length", "string");
        temp.put("concat", "string");
        temp.put("substring", "string");
        temp.put("startswith", "string");
        temp.put("endswith", "string");
        temp.put("contains", "string");
        temp.put("index_of", "string");
        temp.put("left", "string");
        temp.put("right", "string");
        temp.put("ltrim", "string");
        temp.put("rtrim", "string");
        temp.put("lower", "string");
        temp.put("upper", "string");
        temp.put("replace", "string");
        temp.put("replicate", "string");
        temp.put("reverse", "string");

        // Array functions
        temp.put("array_length", "arrays");
        temp.put("array_contains", "arrays");
        temp.put("array_concat", "arrays");
        temp.put("array_slice", "arrays");

        // Other functions
        temp.put("document", "string");

        return temp;
    }

    /**
     * Converts a slash-separated path into a separator-delimited column name.
     */
    static String toJsonPointer(String name) {
        // Drops the first character, then turns the remaining slashes into the separator: /a/b
        // with '.' gives a.b, and null gives an empty string.
        return name != null ? CommonUtil.replace(name.substring(1), "/", separator + "") : "";
    }

    /**
     * Build path expression. Numeric parts become array indexes and parts
     * containing spaces are quoted.
     *
     * @param name separator-delimited column name
     * @param separator text placed between plain parts
     * @return the path expression
     */

    static String buildPathExpression(String name, String separator) {
        // Splitting uses the static separator, while the argument is what goes between plain
        // parts. With '.' for both, address.0.zip code gives address[0]["zip code"]: address
        // starts the builder, 0 is numeric, and the part with a space is quoted.
        StringBuilder pathExpression = new StringBuilder();

        for (String part : CommonUtil.split(name, SqlTranslator.separator)) {
            if (CommonUtil.isNumeric(part)) {
                pathExpression.append("[").append(part).append("]");
            } else {
                if (CommonUtil.contains(part, " ", false)) {
                    pathExpression.append("[\"").append(part).append("\"]");
                } else {
                    // No separator goes before the first part or before bracketed parts, which
                    // attach directly.
                    if (pathExpression.length() != 0) {
                        pathExpression.append(separator);
                    }
                    pathExpression.append(part);
                }
            }
        }
        return pathExpression.toString();
    }

    static String quoteTimestamp(String ts) {
        // Every T is wrapped in single quotes, so yyyy-MM-ddTHH:mm becomes yyyy-MM-dd'T'HH:mm.
        return CommonUtil.replace(ts, "T", "'T'");
    }

    /**
     * The column name of a partition key path: "/a/b" (or ["/a/b"]) gives "a.b" with the separator character.
     */
    static String formatPath(String path) {
        if (path == null) {
            return null;
        }
        // Only the first path of a list is kept. For ["/a/b","/c"], the brackets go, the text is
        // cut at the comma, the quotes and leading slash are removed, and a/b becomes a.b.
        String p = path.trim();
        if (p.startsWith("[") && p.endsWith("]")) {
            p = p.substring(1, p.length() - 1);
        }
        int comma = p.indexOf(',');
        if (comma >= 0) {
            p = p.substring(0, comma);
        }
        p = CommonUtil.replace(p, "\"", "").trim();
        if (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p.replace('/', separator);
    }

    public void initialize(QueryContext2 queryContext) throws SqlException {
        // context must be assigned before initOpSettings, which stores its settings on
        // this.context.
        context = queryContext;
        connection = (Connection2) queryContext.getAttribute("connection");
        query = (ParsedStatement) queryContext.getAttribute("query");
        properties = queryContext.createPropertyBag();
        initOpSettings(queryContext);
        // Assigned through the class, so the root name is shared rather than set per query.
        ResultContext.rootName = "result";
        // Connection properties are copied into this translator's own bag before
        // ConnectionHelper.applySettings reads it.
        CommonUtil.copyProperties(queryContext.getConnectionProperties(), properties, false);
        ConnectionHelper.applySettings(connection, properties);
        CommonUtil.configureErrorResponse(properties, SqlTranslator.messagePath, SqlTranslator.codePath,
                SqlTranslator.errorCodePath, SqlTranslator.throttleCodes, "EQUALS", null, null, "json");
        accountEndpoint = properties.getProperty("AccountEndpoint");
        // A trailing slash is dropped so that appending /dbs gives a single slash. AccountEndpoint
        // must be present, because endsWith is called on it.
        if (accountEndpoint.endsWith("/")) {
            accountEndpoint = accountEndpoint.substring(0, accountEndpoint.length() - 1);
        }
        accountKey = properties.getProperty("AccountKey");
        tokenType = properties.getProperty("tokenType");
        //read type detection from the config
        typeDetection = !CommonUtil.equalsIgnoreCase(properties.getProperty("typeDetectionScheme"), "None");
        // rowScanDepth falls back to 100, calculateAggregates to true and consistencyLevel to an
        // empty string.
        rowScanDepth = CommonUtil.toInt(properties.getProperty("rowScanDepth"), defaultRowScanDepth);
        calculateAggregates = CommonUtil.toBoolean(properties.getProperty("calculateAggregates"), true);
        consistency = CommonUtil.defaultIfNull(properties.getProperty("consistencyLevel"), "");
        // Overwrites the static separator for every instance; the property must be non-empty,
        // since its first character is taken.
        separator = properties.getProperty("SeparatorCharacter").charAt(0);

        if (query != null) {
            if (!query.isEmpty()) {
                statementType = query.getStatementType();
                // Stored procedure and EXEC statements skip the flatten check and the catalog load
                // entirely.
                if (statementType != StatementType.SP && statementType != StatementType.EXEC) {
                    boolean flatten = connection.getBooleanProperty("FlattenObjects", true);
                    if (flatten && hasComplexSelect(query.getStatement().getColumns())) {
                        //related, e.g. JSON projections, array creation
                        throw ErrorFactory2.create("500",
                                "Cannot flatten JSON expressions or array creation. Set FlattenObjects property to 'true' in order to execute this query.",
                                new Object[0]);
                    }
                    //find out the db name and collection name
                    statementInfo = query.getStatement().getTable();
                    // Any other statement type is refused; SELECT, INSERT, UPDATE and DELETE load
                    // the table's columns and build columnDefs.
                    if (!isDmlStatement(statementType)) {
                        throw new SqlException("500", "Not a valid statement type.");
                    } else {
                        loadTableColumns();
                    }
                }
            }
        }
    }
    //Returns the RID of a database
    String getSchemaRid(String dbName) throws SqlException {

        // A non-empty _schemaRid connection property skips the lookup; an empty one counts as
        // absent.
        if (CommonUtil.isNullOrEmpty(connection.getProperty("_schemaRid"))) {
            return lookupDatabaseRid(dbName);
        } else {
            return connection.getProperty("_schemaRid");
        }
    }

    private String lookupDatabaseRid(String databaseName) throws SqlException {
        // A fresh bag receives a copy of the properties, so the request settings below are not
        // written into the translator's own bag.
        PropertyBag bag = context.createPropertyBag();

        CommonUtil.copyProperties(properties, bag, false);
        // Lists databases with a GET on /dbs, signed for resource type dbs with an empty resource
        // id. The repeat element path makes each entry of the Databases array one result bag.
        bag.setProperty("token", getAuthToken("GET", "", "dbs"));
        bag.setProperty("x-ms-date", dateHeader);
        bag.setProperty("repeatelementxpath", "/json/Databases");
        bag.setProperty("requesttype", "GET");
        bag.setProperty("url", accountEndpoint + "/dbs");

        QueryPageHandler pageHandler = new QueryPageHandler();
        PropertyBag[] dbs = context.execute(pageHandler, bag);
        // An empty listing is reported apart from a name that is simply not found.
        if (dbs.length == 0) {
            throw ErrorFactory2.create("500", "The requested document, does not exist.", new Object[]{});
        }

        for (PropertyBag db : dbs) {
            // Names match ignoring case and the first match wins; its _rid is returned.
            if (CommonUtil.equalsIgnoreCase(db.getProperty("id"), databaseName)) {
                return db.getProperty("_rid");
            }
        }
        throw ErrorFactory2.create("500", "Schema '{0}' does not exist.", new Object[]{databaseName});
    }
    // A dotted table name that can't be resolved falls back to its database part
    String resolveTableName(String tableName) {
        // Only dotted names are checked. A name like db.coll that the catalog cannot find, or
        // whose lookup throws, returns db and sets databaseFallback. Found names and names without
        // a dot come back unchanged.
        if (tableName.contains(".")) {
            //check if its resolvable
            TableMetadata md = null;
            try {
                md = ColumnCatalog.findTable(connection, tableName, false);
            } catch (SqlException e) {
                //ignore
            }
            if (md == null) {
                databaseFallback = true;
                return tableName.substring(0, tableName.indexOf("."));
            }
        }
        return tableName;
    }

    /**
     * Returns the access token for resource tokens, otherwise the token signed
     * with the master key of the account.
     *
     * @param verb
     * @param resourceId
     * @param resourceType
     * @return the authorization token
     */
    String getAuthToken(String verb, String resourceId, String resourceType) throws SqlException {

        String authToken = null;
        // With tokenType resource, the account key is itself the token and is only URL-encoded;
        // other token types get a signed master-key token.
        if (CommonUtil.equalsIgnoreCase(tokenType, "resource")) {
            authToken = CommonUtil.urlEncode(accountKey);
        } else {
            try {
                authToken = generateAuthToken(verb, resourceId, resourceType, accountKey);
            } catch (Exception e) {
                // Signing failures surface as a 500 error carrying the cause's message.
                throw ErrorFactory2.create("500", CommonUtil.getMessage(e), new Object[0]);
            }
        }
        return authToken;
    }

    String generateAuthToken(String verb, String resourceId, String resouceType, String key) throws SqlException, PaddingException {
        String authToken = null;
        //generate the string to be hashed
        String resType = resouceType;
        // The signed text is five newline-terminated lines: the lower-case verb, the lower-case
        // resource type, the resource id as given, the lower-case date header and an empty line.
        String authString = CommonUtil.format("{0}\n{1}\n{2}\n{3}\n{4}\n",
                new String[]{verb.toLowerCase(), resType.toLowerCase(), resourceId,
                        dateHeader.toLowerCase(), ""});
        // The account key is base64-decoded and used as the HMAC key, and the MAC is
        // base64-encoded to form sig.
        HmacEngine2 hash = new HmacEngine2(StringUtils.decodeBase64(CommonUtil.getBytes(key)));
        authToken = CommonUtil.toBase64(hash.computeMac(CommonUtil.getBytes(authString)));
        // Yields type=master&ver=1.0&sig=…, and the whole string is URL-encoded in the next step.
        authToken = CommonUtil.format("type={0}&ver={1}&sig={2}", new String[]{SqlTranslator.masterTokenType, SqlTranslator.apiVersion, authToken});
        authToken = CommonUtil.urlEncode(authToken);
        return authToken;
    }

    /**
     * Emits one row holding the aggregate values.
     *
     * @throws SqlException
     */
    public void emitColumns(QueryContext2 queryContext, Hashtable<ColumnSpec2, String> result) throws SqlException {

        // Each key's alias names the output value, and null or empty aggregates are written as
        // null. Exactly one row is ended, even when the table is empty.
        Enumeration en = result.keys();
        while (en.hasMoreElements()) {
            ColumnSpec2 columnDef = (ColumnSpec2) en.nextElement();
            String columnName = columnDef.getAlias();
            String value = result.get(columnDef);
            queryContext.setValue(columnName, CommonUtil.isNullOrEmpty(value) ? null : value);
        }

        queryContext.endRow();
    }

    /**
     * columnIndices maps column names to positions in row. The id column and every select item's
     * name must be present, because the looked-up Integer is unboxed to read the row.
     */
    void applyAggregates(Hashtable<ColumnSpec2, String> aggregates, HashMap columnIndices, Vector row) throws SqlException {
        Vector fields = columnDefs.getSelectItems();

        String idValue =
                (String) row.get((Integer) columnIndices.get(idColumnName));

        //count select fields for which we have index
        for (int i = 0; i < fields.size(); i++) {
            SqlQueryTranslator.Projection fieldSpec = (SqlQueryTranslator.Projection) fields.get(i);
            String fieldName = fieldSpec.getName();
            String sv =
                    (String) row.get(
                            (Integer) columnIndices.get(fieldName));
            // Each select item folds its value into aggregates under its own expression, along
            // with the document's id.
            accumulateValue(aggregates, fieldSpec.getExpression(), sv, idValue);
        }
    }

    void accumulateRow(Hashtable<ColumnSpec2, String> aggregates, ResultRow flatDocument) throws SqlException {
        Vector fields = columnDefs.getSelectItems();

        for (int i = 0; i < fields.size(); i++) {
            SqlQueryTranslator.Projection fieldSpec = (SqlQueryTranslator.Projection) fields.get(i);
            String fieldName = fieldSpec.getName();

            // Works like applyAggregates, but values are read by name from an already flattened
            // document.
            String sv = flatDocument.getProperty(fieldName);
            accumulateValue(aggregates, fieldSpec.getExpression(), sv, flatDocument.getProperty(idColumnName));
        }
    }

    // increment the values for summary for sum, count, min, max

    private void accumulateValue(Hashtable<ColumnSpec2, String> aggregates, Column column, String newStringValue, String idValue) throws SqlException {
        // Only ColumnSpec2 expressions take part; their text names the aggregate, matched ignoring
        // case, and unknown names leave aggregates unchanged.
        if (!(column instanceof ColumnSpec2)) {
            return;
        }

        ColumnSpec2 columnDef = (ColumnSpec2) column;
        String aggregateType = columnDef.getText();
        String currentStringValue = aggregates.get(columnDef);
        // A document whose id parses to 0 contributes an empty value.
        if (CommonUtil.toInt(idValue, -1) == 0) {
            newStringValue = "";
        }

        // COUNT adds the incoming values, each parsed with a fallback of 0, so partial counts of 5
        // and then 3 give 8.
        if (CommonUtil.equalsIgnoreCase(aggregateType, "COUNT")) {
            long currentLongValue = CommonUtil.toLong(currentStringValue, 0L);
            long newLongValue = CommonUtil.toLong(newStringValue, 0L);
            long resultLongValue = currentLongValue + newLongValue;
            currentStringValue = resultLongValue + "";
            aggregates.put(columnDef, currentStringValue);
        } else if (CommonUtil.equalsIgnoreCase(aggregateType, "MAX")) {
            //max
            if (currentStringValue == null) {
                aggregates.put(columnDef, newStringValue);
            } else {
                // The first value is stored as it is. After that, values are compared with
                // CommonUtil.compare, and MAX replaces only on a strictly greater value, so ties
                // keep the earlier one.
                int res = CommonUtil.compare(newStringValue, currentStringValue);
                if (res > 0) {
                    aggregates.put(columnDef, newStringValue);
                }
            }
        } else if (CommonUtil.equalsIgnoreCase(aggregateType, "MIN")) {
            if (currentStringValue == null) {
                aggregates.put(columnDef, newStringValue);
            } else {
                int res = CommonUtil.compare(newStringValue, currentStringValue);
                // MIN also replaces on ties, so the later of equal values is kept.
                if (res <= 0) {
                    aggregates.put(columnDef, newStringValue);
                }
            }
        } else if (CommonUtil.equalsIgnoreCase(aggregateType, "SUM")) {
            // SUM adds in the same way as COUNT.
            long currentLongValue = CommonUtil.toLong(currentStringValue, 0L);
            long newLongValue = CommonUtil.toLong(newStringValue, 0L);
            long resultLongValue = currentLongValue + newLongValue;

            // A total of exactly -2 is stored as an empty string.
            if (resultLongValue == -2L) {
                currentStringValue = "";
            } else {
                currentStringValue = resultLongValue + "";
            }
            aggregates.put(columnDef, currentStringValue);
        }
    }

    /**
     * The query text an operation sends with its request; none unless an operation gives one.
     */
    public String prepareQuery() {
        return null;
    }

    /**
     * Loads the catalog metadata of the target table and builds the column translator.
     *
     * @throws SqlException the sql exception
     */

    private void loadTableColumns() throws SqlException {
        //need catalog information
        resultMeta = ColumnCatalog.getResultColumns(this.context, this.connection.getCatalog(), statementInfo.getSchemaName(), resolveTableName(statementInfo.getTableName()));
        // columnDefs, built from the statement and the catalog columns, supplies the select items
        // that applyAggregates and accumulateRow iterate. The catalog lookup went through
        // resolveTableName, so databaseFallback may now be set.
        columnDefs = new SqlQueryTranslator(query.getStatement(), query.getStatementType(), resultMeta);
    }

    /**
     * Tells whether any selected column is an aliased value or contains a comma.
     */
    protected boolean hasComplexSelect(ColumnList<Column> columns) {
        for (Column col : columns) {
            if ((col instanceof AliasedValue) || col.getName().contains(",")) {
                return true;
            }
        }
        return false;
    }

    void loadColumnValues(HashMap columnIndices, Vector values, Hashtable columnInfoMap, boolean calculatedColumns) {
        // Only the first index map is kept, and later calls read their values through it under its
        // lock.
        if (columnIndexMap == null) {
            columnIndexMap = columnIndices;
        }

        if (calculatedColumns) {
            synchronized (columnIndexMap) {
                Enumeration enumerations = EnumerationUtils.keys(columnIndexMap);
                while (enumerations.hasMoreElements()) {
                    String internalName = (String) enumerations.nextElement();
                    //index to value
                    Integer index = (Integer) columnIndexMap.get(internalName);
                    // Indexes beyond the end of values are skipped, so short rows leave those
                    // columns out.
                    if (index.intValue() < values.size()) {
                        Object value = values.get(index);

                        String s = "";
                        // Strings pass through, vectors are comma-joined and anything else becomes
                        // an empty string. The normalized form replaces the text unless
                        // CommonUtil.isNull reports it.
                        if (value instanceof String) {
                            s = (String) value;
                        } else if (value instanceof Vector) {
                            s = joinValues((Vector) value);
                        }
                        String normalized = CommonUtil.normalize(s, true);
                        if (!CommonUtil.isNull(normalized)) {
                            s = normalized;
                        }
                        // Each value is added as a sample to columnOptions, whose TypeInferrer
                        // entries later give writeColumns its names and types.
                        columnOptions.addValue(internalName, s);
                        // A known SQL type fixes the column's type name, and removing the entry
                        // means this happens only once per column.
                        if (columnInfoMap != null && columnInfoMap.containsKey(internalName)) {
                            columnOptions.setType(internalName, sqlTypeName(((ColumnInfo2) columnInfoMap.get(internalName)).getSqlType()));
                            columnInfoMap.remove(internalName);
                        }
                    }
                }
            }
        } else {
            synchronized (columnIndexMap) {
                Enumeration enumerations = EnumerationUtils.keys(columnIndexMap);
                while (enumerations.hasMoreElements()) {
                    String internalName = (String) enumerations.nextElement();
                    // Without calculated columns only the names are kept, each with an empty
                    // value, and writeColumns reports them as strings.
                    columnNames.put(internalName, "");
                }
            }
        }
    }//loadColumnValues

    /**
     * Maps a java.sql.Types code to the type name written in the column metadata.
     */
    private String sqlTypeName(int type) {
        // Types not listed, for example VARCHAR, map to string.
        String s = "string";
        if (type == Types.INTEGER) {
            s = "integer";
        } else if (type == Types.DOUBLE) {
            s = "double";
        } else if (type == Types.TIMESTAMP) {
            s = "datetime";
        } else if (type == Types.DATE) {
            s = "date";
        } else if (type == Types.TIME) {
            s = "time";
        } else if (type == Types.BOOLEAN) {
            s = "boolean";
        } else if (type == Types.BIGINT) {
            s = "long";
        }
        return s;
    }

    /**
     * Write columns.
     *
     * @throws SqlException the sql exception
     */
    void writeColumns(String collectionName, String databaseName, boolean emitInternalInfo) throws SqlException {
        // With type detection on, the inferred columns from columnOptions are written; otherwise
        // the names gathered by loadColumnValues are written, all typed string.
        Hashtable columnInfo = typeDetection ? columnOptions.getColumns() : null;

        if (!CommonUtil.isNullOrEmpty(partitionPath)) {
            partitionKeyPath = partitionPath;

            // /a/b becomes a/b, which writeColumn compares with its slashes turned into dots.
            partitionKeyPath = partitionKeyPath.substring(1);
        }

        if (columnInfo != null) {
            // An empty column set still yields one _rid column.
            if (columnInfo.size() == 0) {//add rid in case of empty columns
                columnInfo.put("_rid", new TypeInferrer(""));
            }

            for (String key : sortedKeys(columnInfo.keys())) {
                TypeInferrer inf = (TypeInferrer) columnInfo.get(key);
                // The written name is the inferrer's value, or _rid when that value is empty, not
                // the map key.
                writeColumn(collectionName, databaseName, CommonUtil.isNullOrEmpty(inf.getValue()) ? "_rid" : inf.getValue(), inf.getTypeName(), emitInternalInfo);
            }
        } else {
            if (columnNames.size() == 0) {
                // The same _rid fallback applies when no names were gathered.
                columnNames.put("_rid", "");
            }

            for (String key : sortedKeys(columnNames.keys())) {
                writeColumn(collectionName, databaseName, key, "string", emitInternalInfo);
            }
        }
    }//writeColumns

    private String joinValues(Vector value) {
        StringBuilder temp = new StringBuilder("");
        for (Object s : value) {
            // Null elements are skipped and the rest are comma-joined, so [a, null, b] gives a,b.
            if (s != null) {
                if (temp.length() == 0) {
                    temp.append(s);
                } else {
                    temp.append(",").append(s);
                }
            }
        }
        return temp.toString();
    }

    private Vector<String> sortedKeys(Enumeration en) {

        Vector<String> vector = new Vector<String>();
        while (en.hasMoreElements()) {
            vector.add((String) en.nextElement());
        }
        // Sort the Vector
        Collections.sort(vector, new StringComparator());
        //force id as first element if present
        if (vector.removeElement("id")) {
            vector.add(0, "id");
        }//move id at top
        return vector;
    }

    /**
     * Writes the metadata row of one column.
     *
     * @throws SqlException
     */
    private void writeColumn(String tableName, String databaseName, String columnName, String typeName, boolean emitInternalInfo) throws SqlException {
        // IsKey is true for _rid, matched exactly, or for the partition key column, compared
        // ignoring case with slashes as dots. For example, partitionKeyPath a/b marks column a.b.
        boolean key = columnName.equals("_rid") || CommonUtil.equalsIgnoreCase(CommonUtil.replace(this.partitionKeyPath, "/", "."), columnName);
        // The partition path and the database and collection RIDs are written only on the _rid
        // row, matched here ignoring case.
        if (CommonUtil.equalsIgnoreCase(columnName, "_rid")) {
            context.setValue(SqlTranslator.partitionPathKey, partitionPath);
            context.setValue(SqlTranslator.dbRidKey, dbRid);
            context.setValue(SqlTranslator.collRidKey, collRid);
        }
        context.setValue("ColumnName", columnName);
        context.setValue("DataTypeName", typeName);
        context.setValue("TableName", tableName);
        context.setValue("IsKey", CommonUtil.booleanToString(key));
        context.setValue("BaseCatalogName", connection.getCatalog());
        context.setValue("BaseSchemaName", databaseName);

        if (CommonUtil.indexOf(systemPropertyNames, columnName) > -1) {
            context.setValue("IsReadOnly", "true");
        }
        if (emitInternalInfo) {
            // emitInternalInfo marks every written row as schema information through @isschema.
            context.setValue("@isschema", "true");
        }

        // Each call ends exactly one metadata row.
        context.endRow();
    }

    private boolean isDmlStatement(StatementType type) {
        return type == StatementType.SELECT || type == StatementType.INSERT || type == StatementType.UPDATE || type == StatementType.DELETE;
    }

    public void setIdColumn(String name) {
        idColumnName = name;
    }

    protected void initOpSettings(QueryContext2 context) throws SqlException {
        this.opSettings = new JsonOpSettings(context);
        // JSON_STREAM mode is set before the settings are published as the opSettings attribute.
        opSettings.setMode(FlattenMode.JSON_STREAM);
        this.context.setAttribute("opSettings", opSettings);
    }
}
