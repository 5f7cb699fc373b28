/*
 * Exception with SQL state 08001 that converts itself to a JDBC SQLClientInfoException, optionally
 * carrying a map of per-property ClientInfoStatus values.
 */
package DortaVio;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Map;

public class ClientInfoSqlException extends SqlErrorBase {
    private Map<String, ClientInfoStatus> clientInfoStatuses = null;

    public ClientInfoSqlException(String text, String code) {
        super(1, "08001", text, code, (Throwable)null);
    }

    public ClientInfoSqlException(String text, String code, Throwable cause) {
        super(1, "08001", text, code, cause);
    }

    public ClientInfoSqlException(String text, String code, Map<String, ClientInfoStatus> clientInfoStatuses, Throwable cause) {
        super(1, "08001", text, code, cause);
        this.clientInfoStatuses = clientInfoStatuses;
    }

    /**
     * A missing status map is replaced by an empty Hashtable and kept in the field, so the JDBC
     * exception never receives null and later calls reuse that same map.
     */
    @Override
    public SQLException toSqlException() {
        if(this.clientInfoStatuses == null) {
            this.clientInfoStatuses = new Hashtable<>();
        }

        return new SQLClientInfoException(this.getMessage(), this.getSqlState(), this.clientInfoStatuses, this.getCause());
    }
}
