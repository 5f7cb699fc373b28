package DortaVio;

/**
 * What the query rewrite rules may ask about the data source while they
 * transform a statement.
 */
public interface JoinContext {

	/**
	 * The columns of a table.
	 */
	ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;
}
