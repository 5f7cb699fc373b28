/*
 * SQL error type whose toSQLException produces a java.sql.SQLNonTransientException carrying this
 * error's message, SQL state and cause. Both constructors pass the fixed values 2 and "42506" to
 * the base class.
 */
package DortaVio;

import java.sql.SQLException;
import java.sql.SQLNonTransientException;

public class NonTransientSqlException extends SqlErrorBase {

    public NonTransientSqlException(String message, String sqlState) {
        super(2, "42506", message, sqlState, null);
    }

    public NonTransientSqlException(String message, String sqlState, Throwable e) {
        super(2, "42506", message, sqlState, e);
    }

    @Override
    public SQLException toSQLException() {
        return new SQLNonTransientException(getMessage(), getSqlState(), getCause());
    }
}
