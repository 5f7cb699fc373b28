/*
 * Declares the steps a statement handler supplies: set the table source and parameter columns,
 * produce the JSON query text, read a result set, and clear.
 */
package DortaVio;

import java.sql.ResultSet;

public interface StatementHandler {

	void setTableSource(TableRef2 tableRef) throws Exception;

	void setParameters(ColumnInfo2[] columnDescriptions);

	String toJsonQuery() throws Exception;

	void readResult(ResultSet resultSet) throws Exception;

	void clear();
}
