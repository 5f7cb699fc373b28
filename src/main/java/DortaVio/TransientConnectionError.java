/*
 * SQL error whose constructors pass the fixed values 6 and "08004" to SqlErrorBase, together with
 * the caller's message, state and optional cause. toSqlException rebuilds it as a standard
 * SQLTransientConnectionException.
 */
package DortaVio;

import java.sql.SQLException;
import java.sql.SQLTransientConnectionException;

public class TransientConnectionError extends SqlErrorBase {
    public TransientConnectionError(String localized, String state) {
        super(6, "08004", localized, state, null);
    }

    public TransientConnectionError(String localized, String state, Throwable throwable) {
        super(6, "08004", localized, state, throwable);
    }

    @Override
    public SQLException toSqlException() {
        return new SQLTransientConnectionException(getMessage(), getSqlState(), getCause());
    }
}
