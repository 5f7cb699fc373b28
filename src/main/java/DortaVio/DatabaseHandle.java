package DortaVio;

import java.sql.Connection;

/**
 * Runs the statements of a database of the remoting server: a JDBC connection to the data source.
 */
interface DatabaseHandle
{
	/** The database name. */
	String getName();

	/** Opens the data source. */
	void open() throws Exception;

	/** Closes the data source. */
	void close() throws Exception;

	/** Registers a user-defined function (a FunctionDef) with the data source. */
	void addFunctionDef(Object function);

	/**
	 * The JDBC connection, opened when needed.
	 */
	Connection getConnection() throws Exception;

	/**
	 * The columns of the tables whose names match the pattern.
	 */
	ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

	/**
	 * The SQL text the data source runs for a statement; the parameters are bound by position.
	 */
	String render(ParsedStatement statement, ColumnList2 params) throws Exception;

	/**
	 * Runs a query.
	 *
	 * @param maxRows the most rows read; 0 for no limit
	 */
	ResultSetWrapper query(String sql, ColumnList2 params, int maxRows) throws Exception;

	/**
	 * Calls a stored procedure with the parameters and gives its result.
	 */
	ResultSetWrapper query(String procedure, ColumnList2 params) throws Exception;

	/**
	 * Runs a statement that changes data.
	 *
	 * @return the rows changed
	 */
	int update(ParsedStatement statement, ColumnList2 params) throws Exception;

	/**
	 * Prepares a statement on the data source.
	 */
	StatementWrapper prepare(ParsedStatement statement) throws Exception;
}
