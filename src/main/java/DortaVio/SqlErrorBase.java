package DortaVio;

import java.sql.SQLException;

/**
 * The base of the engine errors that map to a kind of JDBC exception: each has a kind, and an SQL state
 * (the state given, or the default state of its kind).
 */
public abstract class SqlErrorBase extends SqlException {
	private final int kind;
	private final String sqlState;

	protected SqlErrorBase(int kind, String defaultState, String message, String sqlState, Throwable cause) {
		super(StringUtils.isNullOrEmpty(sqlState) ? defaultState : sqlState, message, cause);
		this.kind = kind;
		this.sqlState = StringUtils.isNullOrEmpty(sqlState) ? defaultState : sqlState;
	}

	/** The kind of the error (1 client info, 2 non transient, 6 transient connection...). */
	public int getKind() {
		return kind;
	}

	public String getSqlState() {
		return sqlState;
	}

	/** The JDBC exception of this error. */
	public SQLException toSqlException() {
		return new SQLException(getMessage(), getSqlState(), getCause());
	}

	/** Same as {@link #toSqlException()}. */
	public SQLException toSQLException() {
		return toSqlException();
	}
}
