package DortaVio;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Helpers over SQL types and object names: JDBC type names and codes, the engine's type names
 * (string, int, long, bool, double, decimal, datetime...), system tables and built-in scripts,
 * qualified names, and the pseudo-column filters.
 */
public class SqlTypes {
	/** The type code the engine gives to UUID columns. */
	public static final int UUID = 66647;

	/** The system tables the engine answers itself. */
	private static final String[] SYSTEM_TABLES = new String[] { "sys_catalogs", "sys_schemas", "sys_tables",
			"sys_tablecolumns", "sys_procedures", "sys_procedureparameters", "sys_keycolumns", "sys_foreignkeys",
			"sys_primarykeys", "sys_indexes", "sys_datatypes", "sys_tabletypes", "sys_sqlinfo", "sys_identity",
			"sys_information", "sys_connection_props", "sys_lastresultinfo" };

	/**
	 * The column size, precision and scale of a type, as {columnSize, precision, scale}: the sizes given
	 * (null for none), else the default sizes of the options' type defaults.
	 * @param options the query options (null for the built-in defaults)
	 * @param type type code
	 * @param columnSize column size or null
	 * @param precision precision or null
	 * @param scale scale or null
	 * @param strict true to reject sizes the type cannot have, false to fill in what is missing
	 * @return the three sizes
	 */
	public static int[] getTypeAttributes(EvalContext.Options options, int type, Object columnSize, Object precision,
			Object scale, boolean strict) throws Exception {
		DataTypeDefaults defaults = options != null ? options.getTypeDefaults() : new DefaultTypeDefaults(null);
		TypeDescriptor d = strict ? defaults.getDescriptor(type, columnSize, precision, scale)
				: defaults.createDescriptor(type, columnSize, precision, scale);
		return new int[] { d.columnSize, d.precision, d.scale };
	}

	/**
	 * Returns the JDBC name of a type code ("VARCHAR" for 12), or null when the code is unknown.
	 * @param type type code
	 * @return name or null
	 */
	public static String nameOf(int type) {
		switch (type) {
		case Types.BIT:
			return "BIT";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.FLOAT:
			return "FLOAT";
		case Types.REAL:
			return "REAL";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.CHAR:
			return "CHAR";
		case Types.VARCHAR:
			return "VARCHAR";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
		case Types.NCHAR:
			return "NCHAR";
		case Types.NVARCHAR:
			return "NVARCHAR";
		case Types.LONGNVARCHAR:
			return "LONGNVARCHAR";
		case Types.DATE:
			return "DATE";
		case Types.TIME:
			return "TIME";
		case Types.TIMESTAMP:
			return "TIMESTAMP";
		case Types.BINARY:
			return "BINARY";
		case Types.VARBINARY:
			return "VARBINARY";
		case Types.LONGVARBINARY:
			return "LONGVARBINARY";
		case Types.NULL:
			return "NULL";
		case Types.OTHER:
			return "OTHER";
		case Types.JAVA_OBJECT:
			return "JAVA_OBJECT";
		case Types.ARRAY:
			return "ARRAY";
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		case Types.NCLOB:
			return "NCLOB";
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.SQLXML:
			return "SQLXML";
		case UUID:
			return "UUID";
		default:
			return null;
		}
	}

	/**
	 * Returns the JDBC name of a type code.
	 * @param type type code
	 * @return name
	 * @throws SqlException when the code is unknown
	 */
	public static String getTypeName(int type) throws SqlException {
		String name = nameOf(type);
		if (name == null) {
			throw new SqlException("TypeException", "Unknown SQL type: " + type + ".");
		}
		return name;
	}

	/**
	 * Returns the type code of a type name: an engine name (string, int, long, bool, double,
	 * decimal, datetime, date, time, binary, uuid...) or a JDBC/database name (VARCHAR, BIGINT,
	 * TIMESTAMP...). Unknown names are strings (VARCHAR).
	 * @param typeName type name
	 * @return type code
	 */
	public static int toJdbcType(String typeName) {
		if (typeName == null) {
			return Types.VARCHAR;
		}
		String t = typeName.trim().toLowerCase(Locale.ENGLISH);
		int paren = t.indexOf('(');
		if (paren > 0) {
			t = t.substring(0, paren).trim();
		}
		if (t.equals("int") || t.equals("integer") || t.equals("int32") || t.equals("mediumint")) {
			return Types.INTEGER;
		}
		if (t.equals("long") || t.equals("int64") || t.equals("bigint")) {
			return Types.BIGINT;
		}
		if (t.equals("short") || t.equals("int16") || t.equals("smallint")) {
			return Types.SMALLINT;
		}
		if (t.equals("byte") || t.equals("tinyint")) {
			return Types.TINYINT;
		}
		if (t.equals("bool") || t.equals("boolean") || t.equals("bit")) {
			return Types.BOOLEAN;
		}
		if (t.equals("double") || t.equals("double precision")) {
			return Types.DOUBLE;
		}
		if (t.equals("float")) {
			return Types.FLOAT;
		}
		if (t.equals("real")) {
			return Types.REAL;
		}
		if (t.equals("decimal") || t.equals("currency") || t.equals("money") || t.equals("smallmoney")) {
			return Types.DECIMAL;
		}
		if (t.equals("numeric") || t.equals("number")) {
			return Types.NUMERIC;
		}
		if (t.equals("datetime") || t.equals("timestamp") || t.equals("datetime2") || t.equals("smalldatetime")
				|| t.equals("datetimeoffset")) {
			return Types.TIMESTAMP;
		}
		if (t.equals("date")) {
			return Types.DATE;
		}
		if (t.equals("time")) {
			return Types.TIME;
		}
		if (t.equals("binary") || t.equals("varbinary") || t.equals("bytes") || t.equals("image")) {
			return Types.VARBINARY;
		}
		if (t.equals("blob") || t.equals("longvarbinary")) {
			return Types.LONGVARBINARY;
		}
		if (t.equals("uuid") || t.equals("guid") || t.equals("uniqueidentifier")) {
			return UUID;
		}
		if (t.equals("object") || t.equals("json")) {
			return Types.JAVA_OBJECT;
		}
		if (t.equals("char") || t.equals("nchar")) {
			return Types.CHAR;
		}
		if (t.equals("longvarchar") || t.equals("text") || t.equals("ntext") || t.equals("clob")) {
			return Types.LONGVARCHAR;
		}
		return Types.VARCHAR;
	}

	/** See {@link #toJdbcType}. */
	public static int parseType(String typeName) {
		return toJdbcType(typeName);
	}

	/**
	 * A column of a table whose data type is given by its JDBC code as text (a name when not numeric).
	 */
	public static ColumnInfo2 createColumn(String catalog, String schema, String table, String name, String dataType,
			int ordinal, String typeName, boolean readOnly, boolean nullable, String description, String defaultValue,
			String label, String tableAlias, boolean key, List<String> attributes, boolean autoIncrement) {
		int sqlType = StringUtils.parseInt(dataType, Integer.MIN_VALUE);
		if (sqlType == Integer.MIN_VALUE) {
			sqlType = toJdbcType(dataType);
		}
		ColumnInfo2 column = new ColumnInfo2(ordinal, catalog, schema, table,
				StringUtils.isNullOrEmpty(tableAlias) ? table : tableAlias, name,
				StringUtils.isNullOrEmpty(label) ? name : label, sqlType, 0, 0, 0, false, true, false, nullable, readOnly,
				key, autoIncrement, description, StringUtils.isNullOrEmpty(defaultValue) ? null : defaultValue,
				attributes);
		column.setTypeName(typeName);
		return column;
	}

	/**
	 * A parameter of a procedure as a script describes it: its direction (IN, OUT, INOUT, RETURN or
	 * RESULT_COLUMN, the default), its type name and its size as text.
	 */
	public static ProcedureParameter createParameter(String catalog, String schema, String procedure, String name,
			String direction, boolean required, String dataType, String columnSize, String defaultValue,
			String description, int ordinal, List attributes) {
		int kind = java.sql.DatabaseMetaData.procedureColumnResult;
		if ("IN".equalsIgnoreCase(direction) || "INPUT".equalsIgnoreCase(direction)) {
			kind = java.sql.DatabaseMetaData.procedureColumnIn;
		} else if ("OUT".equalsIgnoreCase(direction) || "OUTPUT".equalsIgnoreCase(direction)) {
			kind = java.sql.DatabaseMetaData.procedureColumnOut;
		} else if ("INOUT".equalsIgnoreCase(direction) || "INPUTOUTPUT".equalsIgnoreCase(direction)) {
			kind = java.sql.DatabaseMetaData.procedureColumnInOut;
		} else if ("RETURN".equalsIgnoreCase(direction) || "RETURNVALUE".equalsIgnoreCase(direction)) {
			kind = java.sql.DatabaseMetaData.procedureColumnReturn;
		}
		int sqlType = toJdbcType(dataType);
		int size = StringUtils.parseInt(columnSize, 2000);
		ProcedureParameter parameter = new ProcedureParameter(ordinal,
				"[" + catalog + "].[" + schema + "].[" + procedure + "].[@" + name + "]", catalog, schema, procedure, name,
				kind, sqlType, size, size, 0, !required, required, normalizeTypeName(dataType), description, attributes);
		return defaultValue == null ? parameter
				: ProcedureParameter.withNames(parameter, ordinal, kind, catalog, schema, procedure, name, sqlType,
						normalizeTypeName(dataType), size, size, 0,
						required ? java.sql.DatabaseMetaData.procedureNoNulls : java.sql.DatabaseMetaData.procedureNullable,
						defaultValue, description, required);
	}

	/**
	 * Returns the engine's name for a type name of a database: string, int, long, bool, double,
	 * decimal, datetime, date, time, binary, uuid or object.
	 * @param typeName database type name ("VARCHAR", "int4"...)
	 * @return engine type name
	 */
	public static String normalizeTypeName(String typeName) {
		switch (toJdbcType(typeName)) {
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return "int";
		case Types.BIGINT:
			return "long";
		case Types.BOOLEAN:
			return "bool";
		case Types.DOUBLE:
		case Types.FLOAT:
		case Types.REAL:
			return "double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "decimal";
		case Types.TIMESTAMP:
			return "datetime";
		case Types.DATE:
			return "date";
		case Types.TIME:
			return "time";
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "binary";
		case UUID:
			return "uuid";
		case Types.JAVA_OBJECT:
			return "object";
		default:
			return "string";
		}
	}

	/**
	 * Returns the type code that suits a value: VARCHAR for text, INTEGER, BIGINT, DOUBLE, DECIMAL,
	 * BOOLEAN, TIMESTAMP or VARBINARY for values of those kinds, VARCHAR for null.
	 * @param value value
	 * @return type code
	 */
	public static int fromValue(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return Types.INTEGER;
		}
		if (value instanceof Long || value instanceof BigInteger) {
			return Types.BIGINT;
		}
		if (value instanceof Double || value instanceof Float) {
			return Types.DOUBLE;
		}
		if (value instanceof BigDecimal) {
			return Types.DECIMAL;
		}
		if (value instanceof Boolean) {
			return Types.BOOLEAN;
		}
		if (value instanceof Date || value instanceof ClockProvider) {
			return Types.TIMESTAMP;
		}
		if (value instanceof byte[]) {
			return Types.VARBINARY;
		}
		return Types.VARCHAR;
	}

	/**
	 * Returns a table name as the metadata stores it: trimmed, without quotes or brackets.
	 * @param tableName table name
	 * @return name
	 */
	public static String normalizeTableName(String tableName) {
		return tableName == null ? null : StringUtils.unquote(tableName.trim());
	}

	/**
	 * Returns whether the name is one of the engine's system tables (those of the built-in
	 * scripts and the metadata tables).
	 * @param tableName table name
	 * @return true for a system table
	 * @throws SqlException when the built-in scripts cannot be read
	 */
	public static boolean isSystemTable(String tableName) throws SqlException {
		String name = normalizeTableName(tableName);
		return StringUtils.contains(SYSTEM_TABLES, name) || ScriptCatalog.getDefault().hasTable(name + ".rsd");
	}

	/**
	 * Returns whether the name is one of the built-in scripts of the driver ("sys_tables",
	 * "sys_tables.rsd", "CreateSchema.rsb"...).
	 * @param name script name, with or without extension
	 * @return true for a built-in script
	 * @throws SqlException when the built-in scripts cannot be read
	 */
	public static boolean isBuiltIn(String name) throws SqlException {
		if (StringUtils.isNullOrEmpty(name)) {
			return false;
		}
		ScriptCatalog catalog = ScriptCatalog.getDefault();
		return catalog.hasTable(name) || catalog.hasTable(name + ".rsd") || catalog.hasTable(name + ".rsb");
	}

	/**
	 * Joins the parts of a column name with dots, leaving out the empty ones.
	 * @param catalog catalog
	 * @param schema schema
	 * @param table table
	 * @param column column
	 * @return qualified name
	 */
	public static String qualifiedName(String catalog, String schema, String table, String column) {
		return StringUtils.join(".", new String[] { catalog, schema, table, column }, true);
	}

	/**
	 * Returns the name of a foreign key when the column's references give none:
	 * "FK_table_column_referencedTable_referencedColumn".
	 * @param column referencing column
	 * @param catalog referenced catalog
	 * @param schema referenced schema
	 * @param table referenced table
	 * @param columnName referenced column
	 * @return name
	 */
	public static String referenceName(ColumnInfo2 column, String catalog, String schema, String table, String columnName) {
		return StringUtils.join("_", new String[] { "FK", column.getTableName(), column.getColumnName(), table, columnName }, true);
	}

	/**
	 * Returns the column patterns a pseudo-column filter gives for a table. The filter is a list
	 * of "table=column" items separated by commas; "*" stands for any table or any column.
	 * @param filter filter ("Orders=Col1, *=Col2")
	 * @param tableName table
	 * @return column patterns (empty when none)
	 */
	public static List<String> getFilterPatterns(String filter, String tableName) {
		List<String> result = new ArrayList<String>();
		for (String item : StringUtils.splitList(filter, true, ",", true)) {
			int eq = item.indexOf('=');
			String table = eq < 0 ? "*" : item.substring(0, eq).trim();
			String column = eq < 0 ? item : item.substring(eq + 1).trim();
			if (table.equals("*") || StringUtils.equalsIgnoreCase(normalizeTableName(table), tableName)) {
				result.add(normalizeTableName(column));
			}
		}
		return result;
	}

	/**
	 * Returns whether a column name matches one of the patterns ("*" matches any), ignoring case.
	 * @param patterns patterns (null matches none)
	 * @param columnName column name
	 * @return true when it matches
	 */
	public static boolean matchesAny(List<String> patterns, String columnName) {
		if (patterns != null) {
			for (String pattern : patterns) {
				if (pattern.equals("*") || StringUtils.equalsIgnoreCase(pattern, columnName)) {
					return true;
				}
			}
		}
		return false;
	}
}
