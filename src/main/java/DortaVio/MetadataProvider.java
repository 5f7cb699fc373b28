/*
 * Reads and stores database metadata. Each getter returns catalogs, tables, procedures, primary
 * keys, columns, foreign keys or indexes, scoped by catalog, schema and table. Each setter takes
 * the same scoping arguments plus the array to store.
 */
package DortaVio;

public interface MetadataProvider {

  /**
   * Every method may throw any Exception, so callers must handle checked failures.
   */
  CatalogMetadata[] getCatalogs() throws Exception;

  SchemaMetadata[] getTables(String catalog) throws Exception;

  TableMetadata[] getProcedures(String catalog, String schema, String table, String filter)
      throws Exception;

  ProcedureMetadata[] getPrimaryKeys(String catalog, String schema, String table) throws Exception;

  ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception;

  ProcedureParameter[] getForeignKeys(String catalog, String schema, String table) throws Exception;

  IndexMetadata[] getIndexes(String catalog, String schema, String table) throws Exception;

  void setCatalogs(CatalogMetadata[] value) throws Exception;

  void setTables(String catalog, SchemaMetadata[] value) throws Exception;

  void setProcedures(String catalog, String schema, String table, String filter, TableMetadata[] procedures)
      throws Exception;

  void setPrimaryKeys(String catalog, String schema, String table, ProcedureMetadata[] value)
      throws Exception;

  void setColumns(String catalog, String schema, String table, ColumnInfo2[] value)
      throws Exception;

  void setForeignKeys(String catalog, String schema, String table, ProcedureParameter[] value)
      throws Exception;

  void setIndexes(String catalog, String schema, String table, IndexMetadata[] indexes)
      throws Exception;
}
