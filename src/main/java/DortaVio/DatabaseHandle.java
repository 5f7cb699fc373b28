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
}
