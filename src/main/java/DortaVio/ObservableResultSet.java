/*
 * JDBC ResultSet that also exposes its row index and lets callers replace the current row's values
 * and mark the row as updated.
 */
package DortaVio;

import java.sql.ResultSet;

interface ObservableResultSet extends ResultSet {


    int getRowIndex();
    void setRowValues(Object[] values);
    void markRowUpdated();
}
