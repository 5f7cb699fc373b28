package DortaVio;

/**
 * What receives the metadata objects a reader walks through: the roots, the tables, their columns and
 * their indexes.
 */
public interface MetadataSink {

	void addColumn(TableMetadata table) throws Exception;

	void addIndexInfo(TableRef2 table, ColumnInfo2[] columns) throws Exception;

	void listRoots() throws Exception;

	void listTables(TableRef2 table) throws Exception;
}
