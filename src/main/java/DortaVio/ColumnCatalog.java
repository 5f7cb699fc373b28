package DortaVio;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Static helpers of the provider: connection strings (parse and encode), the provider permission
 * flags, look-ups of tables, schemas and columns through the connection's metadata, and a few
 * value helpers (numbers, digests, JSON types).
 */
public final class ColumnCatalog {

	/** Permission names of ProviderPermissions and their flags. */
	private static final String[] PERMISSION_NAMES = {
		"select", "insert", "update", "delete", "execute", "cache", "replicate", "metadata", "batch", "createschema", "logfile"
	};
	private static final int[] PERMISSION_FLAGS = {
		1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024
	};

	private ColumnCatalog() {
	}

	// ---------------------------------------------------------------- connection strings

	/**
	 * Parses a connection string of Name=Value pairs separated by ";". Values may be quoted with
	 * ' or " (a doubled quote stands for itself) or enclosed in { }.
	 */
	public static Hashtable parse(String connectionString) {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		if (connectionString == null) {
			return result;
		}
		int len = connectionString.length();
		int i = 0;
		while (i < len) {
			int eq = connectionString.indexOf('=', i);
			int semi = connectionString.indexOf(';', i);
			if (eq < 0 || (semi >= 0 && semi < eq)) {
				// a part without a value
				if (semi < 0) {
					break;
				}
				i = semi + 1;
				continue;
			}
			String key = connectionString.substring(i, eq).trim();
			i = eq + 1;
			while (i < len && connectionString.charAt(i) == ' ') {
				i++;
			}
			StringBuilder value = new StringBuilder();
			if (i < len && (connectionString.charAt(i) == '"' || connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '{')) {
				char open = connectionString.charAt(i);
				char close = open == '{' ? '}' : open;
				i++;
				while (i < len) {
					char c = connectionString.charAt(i);
					if (c == close) {
						if (close != '}' && i + 1 < len && connectionString.charAt(i + 1) == close) {
							value.append(c);
							i += 2;
							continue;
						}
						i++;
						break;
					}
					value.append(c);
					i++;
				}
				int next = connectionString.indexOf(';', i);
				i = next < 0 ? len : next + 1;
			} else {
				int next = connectionString.indexOf(';', i);
				int end = next < 0 ? len : next;
				value.append(connectionString.substring(i, end).trim());
				i = end + 1;
			}
			if (key.length() > 0) {
				result.put(key, value.toString());
			}
		}
		return result;
	}

	/**
	 * Parses the properties of a connection URL or connection string; a leading "jdbc:name:"
	 * prefix is skipped.
	 */
	public static Hashtable<String, Object> parseProperties(String properties) {
		String text = properties == null ? "" : properties.trim();
		if (text.regionMatches(true, 0, "jdbc:", 0, 5)) {
			int colon = text.indexOf(':', 5);
			int eq = text.indexOf('=');
			if (colon > 0 && (eq < 0 || colon < eq)) {
				text = text.substring(colon + 1);
			}
		}
		return (Hashtable<String, Object>) parse(text);
	}

	/** Parses profile settings (Name=Value pairs separated by ";"). */
	public static Hashtable parseSettings(String settings) {
		return parse(settings);
	}

	/** Quotes a connection string value when it holds a separator, a quote or outer spaces. */
	public static String encode(String value) {
		if (value == null) {
			return "";
		}
		boolean quote = value.indexOf(';') >= 0 || value.indexOf('=') >= 0 || value.indexOf('"') >= 0
			|| value.indexOf('\'') >= 0 || (value.length() > 0 && (value.charAt(0) == ' ' || value.charAt(value.length() - 1) == ' '));
		if (!quote) {
			return value;
		}
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}

	/**
	 * The flag of a ProviderPermissions name (select, insert, update, delete, execute, cache, replicate,
	 * metadata, batch, createschema, logfile; "all" for every flag), or the default for an unknown name.
	 */
	public static int parseFlag(String permission, int defaultValue) {
		if (permission == null) {
			return defaultValue;
		}
		String name = permission.trim().toLowerCase(Locale.ENGLISH);
		if (name.equals("all") || name.equals("*")) {
			return -1;
		}
		for (int i = 0; i < PERMISSION_NAMES.length; i++) {
			if (PERMISSION_NAMES[i].equals(name)) {
				return PERMISSION_FLAGS[i];
			}
		}
		return defaultValue;
	}

	// ---------------------------------------------------------------- values

	/** Whether the value is a number (a Number, or a text that parses as a decimal number). */
	public static boolean isNumber(Object value) {
		if (value instanceof Number) {
			return true;
		}
		if (!(value instanceof String)) {
			return false;
		}
		String text = ((String) value).trim();
		if (text.length() == 0) {
			return false;
		}
		try {
			new BigDecimal(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The digest of the data with the given JDK algorithm name (MD5, SHA-1, SHA-256, SHA-512). */
	public static byte[] hash(String algorithm, byte[] data) throws Exception {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		return digest.digest(data == null ? new byte[0] : data);
	}

	/** The SQL keyword of a statement type. */
	public static String typeName(StatementType type) {
		return type == null ? "UNKNOWN" : type.toString().toUpperCase(Locale.ENGLISH);
	}

	/**
	 * The JSON type named by the "jsontype" (or "type") property of a column: string, number,
	 * boolean, array, object or plain; the default when none is given.
	 */
	public static int lookup(Map properties, int defaultType) {
		if (properties == null) {
			return defaultType;
		}
		Object type = properties.get("jsontype");
		if (type == null) {
			type = properties.get("type");
		}
		if (type == null) {
			return defaultType;
		}
		String name = type.toString().trim().toLowerCase(Locale.ENGLISH);
		if (name.equals("string") || name.equals("varchar") || name.equals("text")) {
			return JsonType.STRING;
		}
		if (name.equals("number") || name.equals("int") || name.equals("integer") || name.equals("long")
			|| name.equals("double") || name.equals("decimal") || name.equals("float")) {
			return JsonType.NUMBER;
		}
		if (name.equals("boolean") || name.equals("bool") || name.equals("bit")) {
			return JsonType.BOOLEAN;
		}
		if (name.equals("array")) {
			return JsonType.ARRAY;
		}
		if (name.equals("object")) {
			return JsonType.OBJECT;
		}
		if (name.equals("plain") || name.equals("raw")) {
			return JsonType.PLAIN;
		}
		return defaultType;
	}

	// ---------------------------------------------------------------- metadata look-ups

	/** The connection held by a request context under "connection". */
	private static Connection2 connectionOf(RowContext context) {
		Object connection = context.getObject("connection");
		if (connection == null) {
			connection = context.getAttribute("connection");
		}
		return (Connection2) connection;
	}

	/** Splits "schema.table" names: returns {schema, table}; a plain name has a null schema. */
	private static String[] splitName(String name) {
		int dot = name == null ? -1 : name.lastIndexOf('.');
		if (dot < 0) {
			return new String[] {null, name};
		}
		return new String[] {name.substring(0, dot), name.substring(dot + 1)};
	}

	/** The first table of the catalog, schema and name, or null (or an error when it is required). */
	private static TableMetadata firstTable(Connection2 connection, String catalog, String schema, String table, boolean required) throws SqlException {
		TableMetadata[] tables;
		try {
			tables = connection.listTables(catalog, schema, table);
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("ConnectionException", e.getMessage(), e);
		}
		if (tables != null) {
			for (TableMetadata t : tables) {
				if (t.getTableName() != null && t.getTableName().equalsIgnoreCase(table)) {
					return t;
				}
			}
			if (tables.length > 0) {
				return tables[0];
			}
		}
		if (required) {
			throw ExceptionFactory.create("MetadataException", "Could not find the table [{0}].", new Object[] {table});
		}
		return null;
	}

	/** The table named "schema.table" (or a plain name), or null when it is unknown and not required. */
	public static TableMetadata findTable(Connection2 connection, String tableName, boolean required) throws SqlException {
		String[] parts = splitName(tableName);
		TableMetadata table = firstTable(connection, null, parts[0], parts[1], false);
		if (table == null && parts[0] != null) {
			table = firstTable(connection, null, null, tableName, false);
		}
		if (table == null && required) {
			throw ExceptionFactory.create("MetadataException", "Could not find the table [{0}].", new Object[] {tableName});
		}
		return table;
	}

	/** See {@link #findTable(Connection2, String, boolean)}. */
	public static TableMetadata findTable(DbConnection connection, String tableName, boolean required) throws SqlException {
		return findTable((Connection2) (Object) connection, tableName, required);
	}

	/** The columns of a table as the queries see them (hidden columns left out). */
	/** The columns of a table of a statement, as the connection reports them; none without a table. */
	public static ResultColumnList resolveColumns(DbConnection connection, TableRef2 table) throws SqlException {
		if (table == null || table.hasSubquery()) {
			return new ResultColumnList();
		}
		return getTableColumns(connection, table.getCatalog(), table.getSchema(), table.getName());
	}

	public static ResultColumnList getTableColumns(DbConnection connection, String catalog, String schema, String table) throws SqlException {
		return ((Connection2) (Object) connection).listResultColumns(catalog, schema, table);
	}

	/** The table as a TableInfo with the extra attributes (OTHER:PARTITIONPATH, OTHER:DBRID, id) of its listing. */
	private static TableInfo toTableInfo(TableMetadata table) {
		if (table == null) {
			return null;
		}
		List<String> attributes = new ArrayList<String>(Arrays.asList(table.columnNames()));
		return new TableInfo(table.getCatalog(), table.getSchema(), table.getTableName(), table.getTableType(), null, table.getRemarks(), table.isHidden(), attributes);
	}

	/** The table named "schema.table" (or a plain name) as a TableInfo, or null. */
	public static TableInfo lookupTable(Connection2 connection, String tableName, boolean required) throws SqlException {
		return toTableInfo(findTable(connection, tableName, required));
	}

	/** The table of the catalog, schema and name as a TableInfo; views are looked up too when asked. */
	public static TableInfo lookup(Connection2 connection, String catalog, String schema, String table, boolean includeViews, boolean required) throws SqlException {
		TableMetadata found = firstTable(connection, catalog, schema, table, false);
		if (found == null && includeViews) {
			try {
				TableMetadata[] views = connection.listViews(catalog, schema, table);
				if (views != null && views.length > 0) {
					found = views[0];
				}
			} catch (Exception e) {
				throw new SqlException("ConnectionException", e.getMessage(), e);
			}
		}
		if (found == null && required) {
			throw ExceptionFactory.create("MetadataException", "Could not find the table [{0}].", new Object[] {table});
		}
		if (found == null) {
			// the collection is not listed (yet): its name is used as it is
			found = new TableMetadata(catalog, schema, table, "TABLE", null, null, false, new ArrayList<String>());
		}
		return toTableInfo(found);
	}

	/** The columns of a table of the connection of the request context. */
	public static ResultColumnList getResultColumns(QueryContext2 context, String catalog, String schema, String table) throws SqlException {
		return connectionOf(context).listResultColumns(catalog, schema, table);
	}

	/** The columns of a table, looked up through the connection. */
	public static ResultColumnList locateColumns(DbConnection connection, String schema, String name, String table) throws SqlException {
		String schemaName = schema;
		if (StringUtils.isNullOrEmpty(schemaName) && name != null && !name.equals(table)) {
			schemaName = splitName(name)[0];
		}
		return ((Connection2) (Object) connection).listResultColumns(null, schemaName, table);
	}

	/** The columns of a table of the connection. */
	public static ResultColumnList load(Connection2 connection, String tableName) throws SqlException {
		String[] parts = splitName(tableName);
		return connection.listResultColumns(null, parts[0], parts[1]);
	}

	/** The columns of a table of the connection of the request context. */
	public static ColumnInfo2[] getColumns(QueryContext2 context, String tableName) throws SqlException {
		return getColumns((DbConnection) (Object) connectionOf(context), tableName);
	}

	/** The columns of a table of the connection of a script context, as a column list. */
	public static ResultColumnList getColumns(RowContext context, String tableName) throws SqlException {
		return new ResultColumnList(getColumns((DbConnection) (Object) connectionOf(context), tableName));
	}

	/** The columns of a table of the connection. */
	public static ColumnInfo2[] getColumns(DbConnection connection, String tableName) throws SqlException {
		String[] parts = splitName(tableName);
		return listColumns(connection, null, parts[0], parts[1]);
	}

	/** The columns of a table of the connection, with hidden and secondary columns. */
	private static ColumnInfo2[] listColumns(DbConnection connection, String catalog, String schema, String table) throws SqlException {
		try {
			return ((Connection2) (Object) connection).listColumns(catalog, schema, table);
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("ConnectionException", e.getMessage(), e);
		}
	}

	/** The columns of a table of the connection. */
	public static ResultColumnList fetchColumns(DbConnection connection, String catalog, String schema, String table) throws SqlException {
		return new ResultColumnList(listColumns(connection, catalog, schema, table));
	}

	/** The table named "schema.table" (or a plain name) of the connection of the request context. */
	public static TableMetadata getTableMetadata(QueryContext2 context, String tableName, boolean required) throws SqlException {
		return findTable(connectionOf(context), tableName, required);
	}

	/** Whether the "tabletype" filter of a metadata request is empty or names the type. */
	public static boolean includesType(QueryContext2 context, String type) {
		String types = context.getParameter("tabletype");
		if (StringUtils.isNullOrEmpty(types)) {
			return true;
		}
		for (String t : StringUtils.split(types, ",")) {
			if (StringUtils.unquote(t.trim()).equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	/** The schema of the catalog with the given name (the first one when no name is given), or null. */
	public static SchemaMetadata findSchema(QueryContext2 context, String catalog, String schemaName) throws SqlException {
		SchemaMetadata[] schemas;
		try {
			schemas = connectionOf(context).listSchemas(catalog);
		} catch (Exception e) {
			throw new SqlException("ConnectionException", e.getMessage(), e);
		}
		if (schemas == null) {
			return null;
		}
		for (SchemaMetadata schema : schemas) {
			if (StringUtils.isNullOrEmpty(schemaName) || StringUtils.equalsIgnoreCase(schema.getSchema(), schemaName)) {
				return schema;
			}
		}
		return null;
	}

	/**
	 * The key under which the state of a query (its continuation tokens) is kept: the table, the
	 * query text and the values of the given scope.
	 */
	public static String keyFor(QueryContext2 context, PropertyBag scope) {
		StringBuilder key = new StringBuilder();
		Object table = context.getValue("tablename");
		Object query = context.getValue("query");
		key.append(table).append('|').append(query);
		if (scope != null) {
			key.append('|').append(scope.toString());
		}
		return key.toString();
	}

	// ---------------------------------------------------------------- filters of a statement

	/**
	 * Reads a comparison "column op value" (or "value = column") against the columns of the
	 * table: the column (its internal name when the key is given and the column has one) goes to
	 * the name, the value (the values of an IN list) to the value. False when the comparison
	 * does not have that form; an error when the column is not a column of the table.
	 */
	public static boolean resolve(BinaryPredicate predicate, FilterTarget name, FilterTarget value, ResultColumnList schema, ComparisonOperator op, String internalNameKey) throws SqlException {
		AbstractSignatureNode left = predicate.getLeft();
		AbstractSignatureNode right = predicate.getRight();
		if (!isPlainColumn(left) && isPlainColumn(right) && (op == ComparisonOperator.EQUAL || op == ComparisonOperator.NOT_EQUAL)) {
			AbstractSignatureNode t = left;
			left = right;
			right = t;
		}
		if (!isPlainColumn(left)) {
			return false;
		}
		String columnName = ((Column) left).getName();
		String qualifier = ((Column) left).getQualifier();
		if (schema != null && !schema.containsName(columnName) && !StringUtils.isNullOrEmpty(qualifier)
				&& schema.containsName(qualifier + "." + columnName)) {
			// address.city: the qualifier is the object holding the field, the column is the flattened path
			columnName = qualifier + "." + columnName;
		}
		if (schema == null || !schema.containsName(columnName)) {
			throw new SqlException("500", "Unrecognized column [" + columnName + "].");
		}
		ColumnInfo2 column = schema.getColumn(columnName);
		name.column = column;
		String internal = StringUtils.isNullOrEmpty(internalNameKey) ? null : column.getExtraInfo(internalNameKey);
		name.text = StringUtils.isNullOrEmpty(internal) ? column.getName() : internal;
		if (right instanceof ArrayLiteral) {
			for (AbstractSignatureNode item : ((ArrayLiteral) right).getValues()) {
				if (!(item instanceof LiteralValue)) {
					return false;
				}
				value.values.add(((LiteralValue) item).getValue());
			}
			value.text = value.values.isEmpty() ? null : value.values.get(0);
			return true;
		}
		if (right instanceof LiteralValue) {
			value.text = ((LiteralValue) right).getValue();
			value.values.add(value.text);
			value.column = column;
			return true;
		}
		return false;
	}

	private static boolean isPlainColumn(AbstractSignatureNode node) {
		return node instanceof Column && !(node instanceof ColumnSpec2);
	}

	/**
	 * Collects the values compared with the column ("name = value", "name IN (...)") in the
	 * condition; with andOnly, conditions under an OR are not looked at.
	 */
	private static void collectValues(AbstractSignatureNode node, String name, List<AbstractSignatureNode> out, boolean andOnly) {
		if (node instanceof LogicalExpr) {
			LogicalExpr e = (LogicalExpr) node;
			if (andOnly && e.getOperator() == LogicalOp.Or) {
				return;
			}
			collectValues(e.getLeft(), name, out, andOnly);
			collectValues(e.getRight(), name, out, andOnly);
		} else if (node instanceof BinaryPredicate) {
			BinaryPredicate p = (BinaryPredicate) node;
			if (p.getOperator() != ComparisonOperator.EQUAL && p.getOperator() != ComparisonOperator.IN) {
				return;
			}
			AbstractSignatureNode other = null;
			if (p.getLeft() instanceof Column && name.equalsIgnoreCase(((Column) p.getLeft()).getName())) {
				other = p.getRight();
			} else if (p.getRight() instanceof Column && name.equalsIgnoreCase(((Column) p.getRight()).getName())) {
				other = p.getLeft();
			}
			if (other instanceof ArrayLiteral) {
				out.addAll(Arrays.asList(((ArrayLiteral) other).getValues()));
			} else if (other != null) {
				out.add(other);
			}
		}
	}

	/** The values compared with the column in the condition (an empty array when there are none). */
	public static AbstractSignatureNode[] findValues(AbstractSignatureNode where, String name) {
		List<AbstractSignatureNode> out = new ArrayList<AbstractSignatureNode>();
		collectValues(where, name, out, false);
		return out.toArray(new AbstractSignatureNode[out.size()]);
	}

	/** The first value compared with the column in the condition (only under AND when safe), or null. */
	public static AbstractSignatureNode findValue(AbstractSignatureNode where, String name, boolean safe) {
		List<AbstractSignatureNode> out = new ArrayList<AbstractSignatureNode>();
		collectValues(where, name, out, safe);
		return out.isEmpty() ? null : out.get(0);
	}

	/** Adds the constant values compared with the column in the expression to the list. */
	public static void findValues(AbstractSignatureNode expression, ArrayList<String> values, String name) {
		findValuesLimited(expression, values, name, -1);
	}

	/** Adds at most max constant values compared with the column in the expression to the list. */
	public static void findValuesLimited(AbstractSignatureNode expression, ArrayList<String> values, String name, int max) {
		List<AbstractSignatureNode> out = new ArrayList<AbstractSignatureNode>();
		collectValues(expression, name, out, false);
		for (AbstractSignatureNode node : out) {
			if (max > 0 && values.size() >= max) {
				break;
			}
			if (node instanceof LiteralValue && !((LiteralValue) node).isParameter()) {
				values.add(((LiteralValue) node).getValue());
			}
		}
	}

	// ---------------------------------------------------------------- results and requests

	/** The number of rows of the result (0 when it is not known). */
	public static long countRows(ResultSetWrapper resultSet) throws Exception {
		int count = resultSet == null ? -1 : resultSet.getRowCount();
		return count < 0 ? 0 : count;
	}

	/**
	 * The columns that tell when a row of the table was last changed, in the order they are tried: the
	 * REPLICATION_TIMECHECK_COLUMNS entry of the connection's SYS_SQLINFO (a comma-separated list);
	 * empty when the data source has none or it cannot be read.
	 */
	public static String[] getTimeCheckColumns(Connection2 connection, TableRef2 table, LogWriter logger) {
		String value = null;
		QueryRequest request = null;
		ResultSetWrapper reader = null;
		try {
			MetadataReader executor = connection.getExecutor();
			request = executor.createRequest(new QueryStatement(
					PushedQuery.parse("SELECT [VALUE] FROM [SYS_SQLINFO] WHERE [NAME] = 'REPLICATION_TIMECHECK_COLUMNS'"), 1));
			reader = executor.executeQuery(request, new ColumnList2(), 0);
			if (reader.next()) {
				value = (String) reader.getValue(0, java.sql.Types.VARCHAR);
			}
		} catch (Exception ex) {
			if (logger != null) {
				logger.log(2, "[ |Q-Id]\t[META|Cache ] ", "Unable to read the time check columns of the table {0}: {1}",
						new String[] { table == null ? "" : table.getName(), StringUtils.describe(ex) }, "META", "Cache ");
			}
		} finally {
			try {
				if (reader != null) {
					reader.close();
				}
				if (request != null) {
					request.close();
				}
			} catch (Exception ignored) {
				// Nothing to do.
			}
		}
		return StringUtils.isNullOrEmpty(value) ? new String[0] : StringUtils.split(value, true, ',');
	}

	/** An HTTP request message with the network settings (proxy, firewall, SSL, timeout) of the connection. */
	public static HttpRequestMessage createHttpRequest(Connection2 connection) {
		return new HttpRequestMessage(connection.properties);
	}

	// ---------------------------------------------------------------- statements and results

	/** Whether the statement reads the result of the last statement (the LastResultInfo table). */
	public static boolean isLastResultQuery(JoinVisitable statement) {
		TableRef2 table = statement == null ? null : statement.getTable();
		String name = table == null ? null : table.getName();
		if (name == null) {
			return false;
		}
		if (name.toUpperCase(Locale.ENGLISH).endsWith("#TEMP")) {
			name = name.substring(0, name.length() - "#TEMP".length());
		}
		return name.equalsIgnoreCase(ProcedureRunner.DEFAULT_TABLE.getName()) || name.equalsIgnoreCase("sys_lastresultinfo");
	}

	/**
	 * Publishes the result of a statement that returns no rows of data: an item with the default
	 * values of the given columns when there are columns, then the output is flushed.
	 */
	public static void publishResult(QueryContext2 context, Hashtable<String, ColumnDescriptor> columns, Object lock) throws SqlException {
		synchronized (lock) {
			if (!columns.isEmpty()) {
				for (Map.Entry<String, ColumnDescriptor> e : columns.entrySet()) {
					byte[] value = e.getValue().getDefaultValue();
					context.setValue(e.getKey(), value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8));
				}
				context.addRow();
			}
			context.flushOutput();
		}
	}

	/**
	 * Keeps the results of an update in the session: the batch results table (Success,
	 * ErrorCode, ErrorMessage and the given columns) gets one row for each event.
	 */
	public static void apply(ColumnInfo2[] columns, ProcedureRunner session, Vector<PropertyBag> events) throws SqlException {
		session.createTable(columns);
		for (PropertyBag event : events) {
			session.addRow(ProcedureRunner.BATCH_RESULTS, event);
		}
		session.commit();
	}

	// ---------------------------------------------------------------- schema files

	/** The table of the connection as a TableInfo (views too when asked), or null when it is not required. */
	public static TableInfo getTable(DbConnection connection, String catalog, String schema, String table, boolean includeViews, boolean required) throws SqlException {
		return lookup((Connection2) (Object) connection, catalog, schema, table, includeViews, required);
	}

	/** The columns of a table of the connection. */
	public static ColumnInfo2[] getColumns(DbConnection connection, String catalog, String schema, String table) throws SqlException {
		return listColumns(connection, catalog, schema, table);
	}

	/**
	 * Writes the schema file (.rsd) of a table: its info with the attributes of the table and the
	 * columns, and the operations that read (GET), insert (POST), update (MERGE), delete (DELETE)
	 * and list deleted rows (GETDELETED); an operation without a name is left out.
	 */
	public static String generateSchema(TableMetadata table, ColumnInfo2[] columns, PropertyBag tableAttributes, String getOp, String postOp, String mergeOp, String deleteOp, String getDeletedOp, boolean simplifyNames) {
		return writeSchema(table.getTableName(), table.getCatalog(), table.getSchema(), table.getRemarks(), tableAttributes, columns, new String[] {getOp, postOp, mergeOp, deleteOp, getDeletedOp}, simplifyNames);
	}

	/** See {@link #generateSchema}. */
	public static String buildSchema(TableInfo table, ColumnInfo[] columns, ResultRow tableAttributes, String getOp, String postOp, String mergeOp, String deleteOp, String getDeletedOp, boolean simplifyNames) {
		return writeSchema(table.getTableName(), table.getCatalog(), table.getSchema(), table.getDescription(), tableAttributes, columns, new String[] {getOp, postOp, mergeOp, deleteOp, getDeletedOp}, simplifyNames);
	}

	private static final String[] SCHEMA_METHODS = {"GET", "POST", "MERGE", "DELETE", "GETDELETED"};

	private static String writeSchema(String title, String catalog, String schema, String description, ResultRow tableAttributes, ColumnInfo[] columns, String[] ops, boolean simplifyNames) {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:other=\"http://apiscript.com/ns?v1\">\r\n");
		sb.append("  <rsb:info title=\"").append(xml(title)).append('"');
		if (!StringUtils.isNullOrEmpty(description)) {
			sb.append(" desc=\"").append(xml(description)).append('"');
		}
		if (!StringUtils.isNullOrEmpty(catalog)) {
			sb.append(" other:catalog=\"").append(xml(catalog)).append('"');
		}
		if (!StringUtils.isNullOrEmpty(schema)) {
			sb.append(" other:schema=\"").append(xml(schema)).append('"');
		}
		if (tableAttributes != null) {
			for (String key : tableAttributes.keys()) {
				sb.append(' ').append(key).append("=\"").append(xml(tableAttributes.get(key))).append('"');
			}
		}
		sb.append(">\r\n");
		List<String> used = new ArrayList<String>();
		for (ColumnInfo column : columns) {
			writeColumn(sb, column, simplifyNames, used);
		}
		sb.append("  </rsb:info>\r\n");
		for (int i = 0; i < SCHEMA_METHODS.length; i++) {
			if (!StringUtils.isNullOrEmpty(ops[i])) {
				sb.append("  <rsb:script method=\"").append(SCHEMA_METHODS[i]).append("\">\r\n");
				sb.append("    <rsb:push op=\"").append(xml(ops[i])).append("\"/>\r\n");
				sb.append("  </rsb:script>\r\n");
			}
		}
		sb.append("</rsb:script>\r\n");
		return sb.toString();
	}

	private static void writeColumn(StringBuilder sb, ColumnInfo column, boolean simplifyNames, List<String> used) {
		String name = column.getName();
		String attrName = name;
		if (simplifyNames) {
			attrName = StringUtils.simplifyName(name);
			String unique = attrName;
			for (int n = 1; used.contains(unique.toLowerCase()); n++) {
				unique = attrName + n;
			}
			attrName = unique;
		}
		used.add(attrName.toLowerCase());
		sb.append("    <attr name=\"").append(xml(attrName)).append("\" xs:type=\"").append(xsType(column.getDataType())).append('"');
		if (column instanceof ColumnInfo2) {
			ColumnInfo2 c = (ColumnInfo2) column;
			if (c.isKey()) {
				sb.append(" key=\"true\"");
			}
			if (c.isReadOnly()) {
				sb.append(" readonly=\"true\"");
			}
			if (c.getColumnSize() > 0) {
				sb.append(" columnsize=\"").append(c.getColumnSize()).append('"');
			}
			if (!StringUtils.isNullOrEmpty(c.getDescription())) {
				sb.append(" desc=\"").append(xml(c.getDescription())).append('"');
			}
			List<String> extra = c.getExtraInfo();
			boolean hasInternal = false;
			for (int i = 0; i + 1 < extra.size(); i += 2) {
				String key = extra.get(i);
				if (key != null && key.toLowerCase().startsWith("other:")) {
					hasInternal |= key.equalsIgnoreCase("other:internalname");
					sb.append(' ').append(key).append("=\"").append(xml(extra.get(i + 1))).append('"');
				}
			}
			if (!hasInternal && !attrName.equals(name)) {
				sb.append(" other:internalname=\"").append(xml(name)).append('"');
			}
		} else {
			if (StringUtils.toBoolean(column.isKey, false)) {
				sb.append(" key=\"true\"");
			}
			if (!StringUtils.isNullOrEmpty(column.description)) {
				sb.append(" desc=\"").append(xml(column.description)).append('"');
			}
			if (!attrName.equals(name)) {
				sb.append(" other:internalname=\"").append(xml(name)).append('"');
			}
		}
		sb.append("/>\r\n");
	}

	/** The xs:type of a java.sql.Types code. */
	private static String xsType(int sqlType) {
		switch (sqlType) {
			case java.sql.Types.INTEGER:
			case java.sql.Types.SMALLINT:
			case java.sql.Types.TINYINT:
				return "int";
			case java.sql.Types.BIGINT:
				return "long";
			case java.sql.Types.DOUBLE:
				return "double";
			case java.sql.Types.FLOAT:
			case java.sql.Types.REAL:
				return "float";
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return "decimal";
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.BIT:
				return "boolean";
			case java.sql.Types.DATE:
				return "date";
			case java.sql.Types.TIME:
				return "time";
			case java.sql.Types.TIMESTAMP:
				return "datetime";
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
				return "binary";
			default:
				return "string";
		}
	}

	private static String xml(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Whether the results of the statement carry their own schema (rows marked @isschema before
	 * the data): the SELECT statements of a source whose tables have no fixed schema.
	 */
	public static boolean isSchemaQuery(QueryStatement statement, Connection2 connection) {
		if (statement == null || statement.isProcedureCall()) {
			return false;
		}
		ParsedStatement parsed = statement.getParsedStatement();
		return parsed != null && parsed.getStatementType() == StatementType.SELECT
			&& connection.getOptionBoolean(ConnectionProperty.FlexibleSchema, false);
	}

	/** Whether the connection passes the SQL of its statements to the source as it is (QueryPassthrough). */
	public static boolean isPassThrough(Connection2 connection, QueryStatement statement) {
		// the system tables are the driver's own: their queries never go to the source as they are
		JoinVisitable table = statement == null || statement.getParsedStatement() == null ? null : statement.getParsedStatement().getTableSource();
		return connection.isQueryPassThrough() && statement != null && !StringUtils.isNullOrEmpty(statement.getSql())
				&& !(table != null && StringUtils.startsWith(table.getName(), "sys_", true));
	}

	/** Whether the statement is run by the scripts themselves: a procedure call or an execute request. */
	public static boolean isHandledBy(QueryStatement statement, Connection2 connection) {
		return statement.isProcedureCall() || statement.getKind() == 4;
	}

	/** The statement with the given statement options (the statement itself when there are none). */
	public static QueryStatement applyOptions(QueryStatement statement, Object options) {
		if (options == null || statement == null || statement.getKind() != QueryStatement.KIND_SQL) {
			return statement;
		}
		return new QueryStatement(statement.getParsed(), options, statement.getAttributes(), statement.getCommandOptions());
	}

	/**
	 * The statement with its table in the given catalog when it names none (the statement
	 * itself when there is nothing to change).
	 */
	public static QueryStatement resolve(QueryStatement statement, String catalog) {
		ParsedStatement parsed = statement == null ? null : statement.getParsed();
		JoinVisitable root = parsed == null ? null : parsed.getStatement();
		TableRef2 table = root == null ? null : root.getTable();
		if (table == null || StringUtils.isNullOrEmpty(catalog) || !StringUtils.isNullOrEmpty(table.getCatalog()) || table.hasSubquery()) {
			return statement;
		}
		ParsedStatement copy = (ParsedStatement) parsed.clone();
		copy.getStatement().setTable(new TableRef2(catalog, table.getSchema(), table.getName(), table.getAlias()));
		if (statement.getKind() == QueryStatement.KIND_SQL) {
			return new QueryStatement(copy, statement.getOptions(), statement.getAttributes(), statement.getCommandOptions());
		}
		QueryStatement resolved = new QueryStatement(copy, statement.getKind());
		resolved.setAttributes(statement.getAttributes());
		return resolved;
	}

	/** The parameter of the list with the name (a leading @ or : is ignored), or null. */
	public static Param findParameter(ColumnList2 parameters, String name) {
		if (parameters == null || name == null) {
			return null;
		}
		String wanted = stripMarker(name);
		for (Object item : parameters) {
			if (item instanceof Param && wanted.equalsIgnoreCase(stripMarker(((Param) item).getName()))) {
				return (Param) item;
			}
		}
		return null;
	}

	private static String stripMarker(String name) {
		return name != null && name.length() > 0 && (name.charAt(0) == '@' || name.charAt(0) == ':') ? name.substring(1) : String.valueOf(name);
	}

	/**
	 * Checks that every user variable (@name) the statement names is bound: among the
	 * statement's parameters or the connection's variables.
	 */
	public static void checkVariables(ParsedStatement parsed, ColumnList2 parameters, ColumnList2 variables) throws SqlException {
		JoinVisitable statement = parsed == null ? null : parsed.getStatement();
		if (statement == null) {
			return;
		}
		List<LiteralValue> references = new ArrayList<LiteralValue>();
		for (Column column : statement.getColumns()) {
			collectVariables(column, references);
		}
		collectVariables(statement.getWhere(), references);
		for (LiteralValue reference : references) {
			if (findVariable(parameters, reference) == null && findVariable(variables, reference) == null) {
				throw ExceptionFactory.create("CommandException", "Unknown variable: {0}.", new Object[] {reference.getParameterName()});
			}
		}
	}

	static void collectVariables(AbstractSignatureNode node, List<LiteralValue> references) {
		if (node instanceof LiteralValue) {
			LiteralValue literal = (LiteralValue) node;
			if (ParserUtils.isUserVariable(literal.getParameterName())) {
				references.add(literal);
			}
			return;
		}
		List<AbstractSignatureNode> children = null;
		if (node instanceof Column) {
			children = ((Column) node).children();
		} else if (node instanceof Expression) {
			children = ((Expression) node).children();
		}
		if (children != null) {
			for (AbstractSignatureNode child : children) {
				collectVariables(child, references);
			}
		}
	}

	/** The variable of the list that the parameter names (a leading @ or : is ignored), or null. */
	public static Param findVariable(ColumnList2 variables, LiteralValue parameter) {
		if (parameter == null) {
			return null;
		}
		return findParameter(variables, parameter.getParameterName());
	}
}
