/*
 * Builds a schema document for one table and writes it to a file. execute records the command on
 * the connection settings, generates the schema text, writes it to the FileName path, then sets a
 * success result and pushes the output row. Generation reads table and column metadata through
 * ColumnCatalog while a connection property is set to true, renames the table after the file's
 * base name, copies prefixed inputs onto the output row as attributes, and decides whether column
 * names are simplified.
 */
package DortaVio;

public class CreateSchemaCommand implements Command {

  /**
   * Input keys read from the context; CatalogName and SchemaName are optional, and an empty value
   * for either is passed on as null.
   */
  public final static String catalogName = "CatalogName";
  public final static String schemaName = "SchemaName";

  public final static String tableName = "TableName";
  public final static String fileName = "FileName";
  public final static String simplifyNames = "SimplifyNames";
  public final static String getOp = "GetOp";
  public final static String postOp = "PostOp";
  public final static String mergeOp = "MergeOp";
  public final static String deleteOp = "DeleteOp";
  public final static String getDeletedOp = "GetDeletedOp";

  /**
   * Any input whose key starts with this prefix is copied to the output row without it, so an
   * input rsdattr:foo sets the row attribute foo.
   */
  public final static String attributePrefix = "rsdattr:";

  public final static String useSimpleNames = "UseSimpleNames";

  public final static String version = "20";

  @Override
  public String getInfo() {
    return "" +
    "<rsb:info title=\"CreateSchema\" desc=\"Creates a schema file for the specified table.\">\r\n" +
    "  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n" +
    "  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate.\" required=\"True\"/>\r\n" +
    "  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\">\r\n" +
    "  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n" +
    "  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n" +
    "  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n" +
    "  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n" +
    "  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n" +
    "  <output name=\"Result\"      desc=\"Returns Success or Failure.\"/>\r\n" +
    "</rsb:info>";
  }

  @Override
  public void execute(QueryContext2 context) throws SqlException {
    ((ConnectionSettingsImpl) context.getAttribute("connection")).recordCommand("createschema", "CreateSchema");

    String schema = generateSchema(context);
    StringUtils.writeToFile(context, schema, context.getInput(fileName), false);

    context.setOutput("result", "success");
    context.push();
  }

  private String generateSchema(RowContext context) throws SqlException {

    DbConnection conn = (DbConnection) context.getAttribute("connection");

    String catalogName = StringUtils.ifEmpty(context.getInput(this.catalogName), null);
    String schemaName = StringUtils.ifEmpty(context.getInput(this.schemaName), null);
    String tableName = context.getInput(this.tableName);

    // schema files are not generated while the table and columns are being read
    try { conn.setProperty("_ignore_generateschemafiles", "true"); } catch (Exception ex) { }
    TableInfo table = ColumnCatalog.getTable(conn, catalogName, schemaName, tableName, true, false);
    // The table takes the name of the target file rather than the name it was looked up by.
    table = applyFileName(table, context.getInput(fileName));
    ColumnInfo[] columns = ColumnCatalog.getColumns(conn, null /* catalogName */, schemaName, tableName);
    try { conn.setProperty("_ignore_generateschemafiles", "false"); } catch (Exception ex) { }

    ResultRow schemaRow = context.getOutputRow();
    for (String attributeKey : context.getInputs().matchKeys(attributePrefix + "*")) {
      schemaRow.setAttribute(attributeKey.substring(attributePrefix.length()), context.getInput(attributeKey));
    }

    // Names are simplified only when both the SimplifyNames input and the connection's
    // UseSimpleNames property allow it, with true as the default for each. SimplifyNames=false
    // gives false without checking the connection, and an absent input with UseSimpleNames=false
    // also gives false.
    boolean tmpSimplifyNames = StringUtils.toBoolean(context.getInput(this.simplifyNames), true);
    if (tmpSimplifyNames) tmpSimplifyNames = StringUtils.toBoolean(conn.getProperty(useSimpleNames), true);
    final boolean simplifyNames = tmpSimplifyNames;

    return ColumnCatalog.buildSchema(table, columns, schemaRow, context.getInput(getOp), context.getInput(postOp), context.getInput(mergeOp), context.getInput(deleteOp), context.getInput(getDeletedOp), simplifyNames);
  }

  /**
   * Returns the table unchanged when the path is null or empty, or when deriving the base name or
   * copying fails. Otherwise it returns a copy that keeps every field except the name, which
   * becomes the base name of the path.
   */
  public TableInfo applyFileName(TableInfo table, String fileNamePath) {
    if (StringUtils.isNullOrEmpty(fileNamePath)) return table;

    try {
      String baseName = StringUtils.getBaseName(fileNamePath);
      return TableInfo.copyWith(
        table,
        table.getCatalog(),
        table.getSchema(),
        baseName,
        table.getType(),
        table.getDescription(),
        table.getOptions(),
        table.getSource());
    } catch (Exception ex) {
      // ignore
      return table;
    }
  }

}
