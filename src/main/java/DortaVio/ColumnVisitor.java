package DortaVio;

/**
 * Receives the columns of a query result, with their source and metadata.
 */
public interface ColumnVisitor {

	void addColumn(QuerySource source, TableRef2 table, Column column, ColumnInfo2 info);
}
