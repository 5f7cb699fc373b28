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
	private static Connection2 connectionOf(QueryContext2 context) {
		return (Connection2) context.getObject("connection");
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
		return getColumns((DbConnection) context.getObject("connection"), tableName);
	}

	/** The columns of a table of the connection. */
	public static ColumnInfo2[] getColumns(DbConnection connection, String tableName) throws SqlException {
		String[] parts = splitName(tableName);
		return fetchColumns(connection, null, parts[0], parts[1]);
	}

	/** The columns of a table of the connection, with hidden and secondary columns. */
	public static ColumnInfo2[] fetchColumns(DbConnection connection, String catalog, String schema, String table) throws SqlException {
		try {
			return ((Connection2) (Object) connection).listColumns(catalog, schema, table);
		} catch (SqlException e) {
			throw e;
		} catch (Exception e) {
			throw new SqlException("ConnectionException", e.getMessage(), e);
		}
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
		key.append(context.getValue("tablename")).append('|').append(context.getValue("query"));
		if (scope != null) {
			key.append('|').append(scope.toString());
		}
		return key.toString();
	}
}
