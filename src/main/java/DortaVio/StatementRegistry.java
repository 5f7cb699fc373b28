/*
 * Keeps prepared statements in a map keyed by numeric handle IDs, with placeholder metadata for
 * each one's parameters and result columns. createHandle unwraps the statement, sizes the
 * parameter arrays from the driver's parameter count, copies names from the result metadata, and
 * stores the entry under an ID from a wrapping counter; getHandle and removeHandle then look it up
 * or drop it.
 */
package DortaVio;

import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.util.Hashtable;

final class StatementRegistry {
    private int counter = 0;
    private Hashtable<Long, PreparedStatementEntry> statements = new Hashtable<Long, PreparedStatementEntry>();

    public StatementRegistry() 
    { 
    }

    // Creates a new statement handle that associates a tracking ID with the query.
    public PreparedStatementEntry createHandle(int handleType, String procName, StatementWrapper statement) 
        throws Exception {
        	
        PreparedStatementEntry entry = new PreparedStatementEntry(nextHandleId(), procName);
        entry.statement = statement;
        // The cast fails with ClassCastException if the wrapper does not hold a PreparedStatement.
        PreparedStatement pstmt = (PreparedStatement) statement.unwrap();

        // parse metadata for parameters and resultset
        entry.parameters = new ColumnMetadata[pstmt.getParameterMetaData().getParameterCount()];
        // Every parameter gets the same metadata: named "?", variable string type, length 128.
        for (int i = 0; i < entry.parameters.length; i++)
            entry.parameters[i] = new ColumnMetadata("", "", "", "?", "",
                handleType, 0, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 128, 0);

        entry.parameterValues = new Object[entry.parameters.length];
        entry.parameterData = new Object[entry.parameters.length];
        ResultSetMetaData colmd = pstmt.getMetaData();
        entry.columns = new ColumnMetadata[colmd.getColumnCount()];
        // JDBC column indexes are 1-based, hence i + 1.
        for (int i = 0; i < entry.columns.length; i++)
            entry.columns[i] = new ColumnMetadata("", colmd.getTableName(i + 1), colmd.getTableName(i + 1),
                colmd.getColumnName(i + 1), colmd.getColumnLabel(i + 1),
                handleType, 0, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 0);

        // The entry is stored only after all metadata is built, so an earlier exception leaves the
        // registry unchanged; a reused ID replaces the older entry.
        statements.put(entry.id, entry);
        return entry;
    }

    // Removes statement handle from the registry.
    public void removeHandle(long handle) {
        // An unknown handle is ignored.
        if (statements.containsKey(handle)) {
            statements.remove(handle);
        }
    }

    public PreparedStatementEntry getHandle(long handle) { return statements.get(handle); }

    // Produces the next handle ID in the sequence.
    private long nextHandleId() {
        // IDs run 1, 2, ... 999999, then 0, 1 again; a fresh registry's first ID is 1.
        if (counter >= 999999) counter = 0;
        else counter++;

        return counter;
    }
}
