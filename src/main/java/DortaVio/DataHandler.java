package DortaVio;

import java.util.Hashtable;

/**
 * Receives the data that arrives on a connection, and the statement, columns and
 * table of the operation that the data belongs to.
 */
public interface DataHandler {

    /**
     * Called with each block of data received.
     */
    void onData(byte[] data) throws Exception;

    void setStatement(QueryStatement statement);

    void setColumns(ResultColumnList columns);

    void setTableName(String tableName);

    void setStatementType(StatementType type);

    /**
     * The values of the statement's columns by lower-case column name (filter clauses).
     */
    Hashtable getValues();
}
