package cdata.jdbc.cosmosdb;

import java.util.List;

/**
 * Schema definitions that an application gives a connection instead of schema files
 * ({@link CosmosDBConnection#setSchemaDefinition(ISchemaDefinition)}): the names of the tables, and for
 * each the text of its schema (the content of its .rsd file).
 */
public interface ISchemaDefinition {

  /** The names of the tables defined. */
  List<String> getTableNames();

  /** The schema of a table (the content of its .rsd file), or null when it is not defined. */
  String getTableSchema(String tableName) throws Exception;
}
