package DortaVio;

import java.sql.Types;

/**
 * The names of the java.sql.Types codes: the Java class of the values of a type (for the JDBC
 * metadata), the SQL name of a type, and the code of a type name.
 */
public final class SqlTypeMapper {
	private SqlTypeMapper() {
	}

	/**
	 * The class of the values a column of the type gives (ResultSetMetaData.getColumnClassName).
	 * @param sqlType java.sql.Types code
	 * @return fully qualified class name
	 */
	public static String getClassName(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
			return "java.lang.Float";
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.DECIMAL:
		case Types.NUMERIC:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return "[B";
		case Types.BLOB:
			return "java.sql.Blob";
		case Types.CLOB:
			return "java.sql.Clob";
		case Types.NCLOB:
			return "java.sql.NClob";
		case Types.JAVA_OBJECT:
		case Types.OTHER:
			return "java.lang.Object";
		default:
			return "java.lang.String";
		}
	}

	/**
	 * The SQL name of a type.
	 * @param sqlType java.sql.Types code
	 * @return upper-case name (VARCHAR for codes without a name)
	 */
	public static String toTypeName(int sqlType) {
		switch (sqlType) {
		case Types.BIT:
			return "BIT";
		case Types.BOOLEAN:
			return "BOOLEAN";
		case Types.TINYINT:
			return "TINYINT";
		case Types.SMALLINT:
			return "SMALLINT";
		case Types.INTEGER:
			return "INTEGER";
		case Types.BIGINT:
			return "BIGINT";
		case Types.REAL:
			return "REAL";
		case Types.FLOAT:
			return "FLOAT";
		case Types.DOUBLE:
			return "DOUBLE";
		case Types.DECIMAL:
			return "DECIMAL";
		case Types.NUMERIC:
			return "NUMERIC";
		case Types.CHAR:
			return "CHAR";
		case Types.NCHAR:
			return "NCHAR";
		case Types.NVARCHAR:
			return "NVARCHAR";
		case Types.LONGVARCHAR:
			return "LONGVARCHAR";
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
		case Types.BLOB:
			return "BLOB";
		case Types.CLOB:
			return "CLOB";
		case Types.NCLOB:
			return "NCLOB";
		case Types.OTHER:
			return "OTHER";
		case Types.JAVA_OBJECT:
			return "JAVA_OBJECT";
		default:
			return "VARCHAR";
		}
	}

	/**
	 * The code of a type name (as toTypeName writes it, or a common synonym: INT, STRING, DATETIME, BOOL...).
	 * @param name type name, any case; a size in parentheses is ignored
	 * @return java.sql.Types code, Types.OTHER for an unknown name
	 */
	public static int parseType(String name) {
		if (name == null) {
			return Types.OTHER;
		}
		String n = name.trim().toUpperCase();
		int paren = n.indexOf('(');
		if (paren >= 0) {
			n = n.substring(0, paren).trim();
		}
		if (n.equals("INT")) {
			return Types.INTEGER;
		}
		if (n.equals("STRING") || n.equals("TEXT")) {
			return Types.VARCHAR;
		}
		if (n.equals("DATETIME")) {
			return Types.TIMESTAMP;
		}
		if (n.equals("BOOL")) {
			return Types.BOOLEAN;
		}
		if (n.equals("LONG")) {
			return Types.BIGINT;
		}
		int[] codes = { Types.BIT, Types.BOOLEAN, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.REAL,
				Types.FLOAT, Types.DOUBLE, Types.DECIMAL, Types.NUMERIC, Types.CHAR, Types.NCHAR, Types.NVARCHAR,
				Types.LONGVARCHAR, Types.LONGNVARCHAR, Types.DATE, Types.TIME, Types.TIMESTAMP, Types.BINARY,
				Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB, Types.CLOB, Types.NCLOB, Types.JAVA_OBJECT,
				Types.VARCHAR };
		for (int code : codes) {
			if (toTypeName(code).equals(n)) {
				return code;
			}
		}
		return Types.OTHER;
	}
}
