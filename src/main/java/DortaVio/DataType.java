package DortaVio;

import java.sql.Types;

/**
 * The kind of a literal value of the SQL engine, with the JDBC type code it stands for.
 */
public enum DataType {
	NULL(Types.NULL),
	STRING(Types.VARCHAR),
	NUMBER(Types.NUMERIC),
	BOOLEAN(Types.BOOLEAN),
	DATETIME(Types.TIMESTAMP),
	BYTE(Types.TINYINT),
	SHORT(Types.SMALLINT),
	INTEGER(Types.INTEGER),
	LONG(Types.BIGINT),
	FLOAT(Types.REAL),
	DOUBLE(Types.DOUBLE),
	DECIMAL(Types.DECIMAL);

	private final int code;

	DataType(int code) {
		this.code = code;
	}

	/** The JDBC type code (java.sql.Types). */
	public int getCode() {
		return this.code;
	}
}
