/*
 * Builds a schema text for one table and writes it to a file. It reads the connection and
 * TableName from the row context, gathers table metadata and columns, and adds table attributes
 * from inputs prefixed "rsdattr:". It renders the text through ColumnCatalog.generateSchema,
 * writes it to the FileName path and reports "success" as the result. getInfo returns an XML
 * description of the inputs and outputs.
 */
package DortaVio;

public class CreateSchemaOperation implements Command
{
  private static final String TABLE_NAME_PARAM = "TableName";
  private static final String FILE_NAME_PARAM = "FileName";
  private static final String ATTRIBUTE_PREFIX = "rsdattr:";
  private static final String MULTI_THREAD_SELECT_KEY = "cosmosdbadoMultiThreadSelect";
  private static final String SYS_DATA_KEY = "cosmosdbadoSysData";

  @Override
  public void execute( QueryContext2 rowContext )
    throws SqlException
  {
     String schema = buildSchema(rowContext);

    StringUtils.writeFile(rowContext, schema, rowContext.getInput("FileName"), false);

    rowContext.setOutput("result", "success");

    // The output is flushed only after the file write has returned, so an exception from
    // buildSchema or writeFile means no success row is emitted.
    rowContext.flushOutput();
  }

  private String buildSchema( QueryContext2 rowContext) throws SqlException {
     DbConnection connection = (DbConnection)rowContext.getObject("connection");

     String tableName = rowContext.getInput("TableName");

    try {
      // The "_ignore_generateschemafiles" property is set to "true" for the two catalog lookups
      // and back to "false" after them. Any exception from setProperty is swallowed in both
      // places.
      connection.setProperty("_ignore_generateschemafiles", "true");
    }
    catch (Exception localException1) {
    }
     TableMetadata tableMeta = ColumnCatalog.getTableMetadata(rowContext, tableName, true);
     ColumnInfo2[] columnInfo = ColumnCatalog.getColumns(connection, tableName);

    try {
      connection.setProperty("_ignore_generateschemafiles", "false");
    }
    catch (Exception localException2)
    {
    }

     PropertyBag tableInfo = rowContext.createRecord();
    // inputs prefixed with "rsdattr:" become table attributes
    for (String key : rowContext.getInputs().findKeys("rsdattr:*")) {
      // Only the prefix is cut off: an input "rsdattr:foo" with value "bar" becomes attribute
      // "foo" = "bar".
      tableInfo.setValue(key.substring("rsdattr:".length()), rowContext.getInput(key));
    }

    return schemaOf(tableMeta, columnInfo, tableInfo);
  }

  /**
   * The schema file (.rsd) of a collection: its columns, read through the multi-threaded select and
   * written through sys_data's operation (also what GenerateSchemaFiles writes).
   */
  static String schemaOf(TableMetadata table, ColumnInfo2[] columns, PropertyBag tableAttributes) {
    // The same sys data key fills three operation slots, and null and false are passed for the
    // last two arguments.
    return ColumnCatalog.generateSchema(table, columns, tableAttributes, MULTI_THREAD_SELECT_KEY, SYS_DATA_KEY, SYS_DATA_KEY, SYS_DATA_KEY, null, false);
  }

  @Override
  public String getInfo()
  {
    return "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate.\" required=\"True\"/>\r\n  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n  <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>\r\n</rsb:info>";
  }
}
