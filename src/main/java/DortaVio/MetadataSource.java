package DortaVio;

/**
 * A stage of the metadata chain that answers with the connection's own names: catalogs, schemas,
 * tables of types, columns, procedures and their parameters, indexes, references, and queries or
 * commands read directly.
 */
public interface MetadataSource {

	CatalogMetadata[] listCatalogs() throws Exception;

	SchemaMetadata[] listSchemas(String catalogName) throws Exception;

	TableMetadata[] listTables(String catalogName, String schemaName, String tableName, String[] tableTypes) throws Exception;

	ColumnInfo2[] listColumns(String catalogName, String schemaName, String tableName) throws Exception;

	ProcedureMetadata[] listProcedures(String catalogName, String schemaName, String procedureName) throws Exception;

	ProcedureParameter[] listProcedureParameters(String catalogName, String schemaName, String procedureName) throws Exception;

	IndexMetadata[] listIndexes(String catalogName, String schemaName, String tableName) throws Exception;

	/** The descriptors of the columns of a table that reference others (or are referenced), by kind. */
	ColumnDescriptor[] listReferences(String catalogName, String schemaName, String tableName, int referenceType) throws Exception;

	/** Runs a query of the source directly. */
	DataReader readQuery(String sql) throws Exception;

	/** Runs a command of the source directly. */
	DataReader readCommand(String sql) throws Exception;
}
