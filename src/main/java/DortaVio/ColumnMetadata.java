package DortaVio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

/**
 * The description of a column of a result: what a MySQL column definition packet carries
 * (schema, table, names, collation, length, type code, flags, decimals).
 */
final class ColumnMetadata
{
	public static final int MYSQL_TYPE_DECIMAL = 0;
	public static final int MYSQL_TYPE_TINY = 1;
	public static final int MYSQL_TYPE_SHORT = 2;
	public static final int MYSQL_TYPE_LONG = 3;
	public static final int MYSQL_TYPE_FLOAT = 4;
	public static final int MYSQL_TYPE_DOUBLE = 5;
	public static final int MYSQL_TYPE_NULL = 6;
	public static final int MYSQL_TYPE_TIMESTAMP = 7;
	public static final int MYSQL_TYPE_LONGLONG = 8;
	public static final int MYSQL_TYPE_DATE = 10;
	public static final int MYSQL_TYPE_TIME = 11;
	public static final int MYSQL_TYPE_DATETIME = 12;
	public static final int MYSQL_TYPE_BIT = 16;
	public static final int MYSQL_TYPE_NEWDECIMAL = 246;
	public static final int MYSQL_TYPE_BLOB = 252;
	public static final int MYSQL_TYPE_VAR_STRING = 253;
	public static final int MYSQL_TYPE_STRING = 254;

	public static final int NOT_NULL_FLAG = 1;
	public static final int PRI_KEY_FLAG = 2;
	public static final int BLOB_FLAG = 16;
	public static final int UNSIGNED_FLAG = 32;
	public static final int BINARY_FLAG = 128;

	public final String catalog;
	public final String schema;
	public final String table;
	public final String orgTable;
	public final String name;
	public final String orgName;
	public final int charset;
	public final long length;
	public final int type;
	public final int flags;
	public final int decimals;

	/**
	 * A MySQL column definition.
	 */
	public ColumnMetadata(String schema, String table, String orgTable, String name, String orgName,
			int charset, long length, int type, int flags, int decimals)
	{
		this.catalog = "def";
		this.schema = schema;
		this.table = table;
		this.orgTable = orgTable;
		this.name = name;
		this.orgName = orgName;
		this.charset = charset;
		this.length = length;
		this.type = type;
		this.flags = flags;
		this.decimals = decimals;
	}

	/**
	 * The column definition packet payload (protocol 4.1).
	 */
	public byte[] toPayload(Charset cs)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		OkPacket.writeString(out, text(catalog == null ? "def" : catalog, cs));
		OkPacket.writeString(out, text(schema, cs));
		OkPacket.writeString(out, text(table, cs));
		OkPacket.writeString(out, text(orgTable, cs));
		OkPacket.writeString(out, text(name, cs));
		OkPacket.writeString(out, text(orgName, cs));
		out.write(0x0c);
		out.write(charset & 0xff);
		out.write((charset >> 8) & 0xff);
		long len = Math.min(length, 0xffffffffL);
		for (int i = 0; i < 4; i++)
		{
			out.write((int) (len >> (8 * i)) & 0xff);
		}
		out.write(type & 0xff);
		out.write(flags & 0xff);
		out.write((flags >> 8) & 0xff);
		out.write(decimals & 0xff);
		out.write(0);
		out.write(0);
		return out.toByteArray();
	}

	private static byte[] text(String s, Charset cs)
	{
		return s == null ? new byte[0] : s.getBytes(cs);
	}

	/**
	 * The MySQL type code of a java.sql.Types value.
	 */
	public static int toMySqlType(int sqlType)
	{
		switch (sqlType)
		{
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.TINYINT:
				return MYSQL_TYPE_TINY;
			case java.sql.Types.SMALLINT:
				return MYSQL_TYPE_SHORT;
			case java.sql.Types.INTEGER:
				return MYSQL_TYPE_LONG;
			case java.sql.Types.BIGINT:
				return MYSQL_TYPE_LONGLONG;
			case java.sql.Types.REAL:
			case java.sql.Types.FLOAT:
				return MYSQL_TYPE_FLOAT;
			case java.sql.Types.DOUBLE:
				return MYSQL_TYPE_DOUBLE;
			case java.sql.Types.DECIMAL:
			case java.sql.Types.NUMERIC:
				return MYSQL_TYPE_NEWDECIMAL;
			case java.sql.Types.DATE:
				return MYSQL_TYPE_DATE;
			case java.sql.Types.TIME:
			case java.sql.Types.TIME_WITH_TIMEZONE:
				return MYSQL_TYPE_TIME;
			case java.sql.Types.TIMESTAMP:
			case java.sql.Types.TIMESTAMP_WITH_TIMEZONE:
				return MYSQL_TYPE_DATETIME;
			case java.sql.Types.BINARY:
			case java.sql.Types.VARBINARY:
			case java.sql.Types.LONGVARBINARY:
			case java.sql.Types.BLOB:
				return MYSQL_TYPE_BLOB;
			case java.sql.Types.NULL:
				return MYSQL_TYPE_NULL;
			default:
				return MYSQL_TYPE_VAR_STRING;
		}
	}

	/**
	 * The java.sql.Types value of a MySQL type code.
	 */
	public static int fromMySqlType(int type)
	{
		switch (type)
		{
			case MYSQL_TYPE_TINY: return java.sql.Types.TINYINT;
			case MYSQL_TYPE_SHORT: return java.sql.Types.SMALLINT;
			case MYSQL_TYPE_LONG: return java.sql.Types.INTEGER;
			case MYSQL_TYPE_LONGLONG: return java.sql.Types.BIGINT;
			case MYSQL_TYPE_FLOAT: return java.sql.Types.REAL;
			case MYSQL_TYPE_DOUBLE: return java.sql.Types.DOUBLE;
			case MYSQL_TYPE_DECIMAL:
			case MYSQL_TYPE_NEWDECIMAL: return java.sql.Types.DECIMAL;
			case MYSQL_TYPE_DATE: return java.sql.Types.DATE;
			case MYSQL_TYPE_TIME: return java.sql.Types.TIME;
			case MYSQL_TYPE_TIMESTAMP:
			case MYSQL_TYPE_DATETIME: return java.sql.Types.TIMESTAMP;
			case MYSQL_TYPE_BLOB: return java.sql.Types.LONGVARBINARY;
			case MYSQL_TYPE_NULL: return java.sql.Types.NULL;
			default: return java.sql.Types.VARCHAR;
		}
	}

	/**
	 * The MySQL type name of a type code ("varchar").
	 */
	public static String typeName(int type)
	{
		switch (type)
		{
			case MYSQL_TYPE_TINY: return "tinyint";
			case MYSQL_TYPE_SHORT: return "smallint";
			case MYSQL_TYPE_LONG: return "int";
			case MYSQL_TYPE_LONGLONG: return "bigint";
			case MYSQL_TYPE_FLOAT: return "float";
			case MYSQL_TYPE_DOUBLE: return "double";
			case MYSQL_TYPE_DECIMAL:
			case MYSQL_TYPE_NEWDECIMAL: return "decimal";
			case MYSQL_TYPE_DATE: return "date";
			case MYSQL_TYPE_TIME: return "time";
			case MYSQL_TYPE_TIMESTAMP: return "timestamp";
			case MYSQL_TYPE_DATETIME: return "datetime";
			case MYSQL_TYPE_BLOB: return "longblob";
			case MYSQL_TYPE_NULL: return "null";
			default: return "varchar";
		}
	}
}
