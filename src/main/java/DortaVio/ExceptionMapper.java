package DortaVio;

import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Turns engine errors and messages into the java.sql.SQLException that JDBC callers get.
 */
public class ExceptionMapper
{
	public static SQLException fromMessage(String message)
	{
		return new SQLException(message);
	}

	public static SQLException create(String message)
	{
		return fromMessage(message);
	}

	public static SQLException toSQLException(Throwable ex)
	{
		if (ex instanceof SQLException)
		{
			return (SQLException) ex;
		}
		if (ex instanceof SqlException)
		{
			return new SQLException(ex.getMessage(), null, 0, ex);
		}
		return new SQLException(WriteException.describe(ex), ex);
	}

	public static SQLException wrap(Throwable ex)
	{
		return toSQLException(ex);
	}

	public static SQLException fromException(Throwable ex)
	{
		if (ex == null)
		{
			return null;
		}
		return toSQLException(ex);
	}

	/**
	 * Appends the warnings of next to the chain of first.
	 */
	public static SQLWarning chain(SQLWarning first, SQLWarning next)
	{
		if (first == null)
		{
			return next;
		}
		if (next != null)
		{
			first.setNextWarning(next);
		}
		return first;
	}
}
