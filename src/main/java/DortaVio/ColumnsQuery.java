package DortaVio;

import java.util.Vector;

/**
 * <p>
 * Handles the SHOW COLUMNS FROM query by pulling the columns directly from the database
 * </p>
 *
 */
final class ColumnsQuery extends MetadataQuery
{
    private ConnectionContext context = null;

    /**
     * the constructor
     * @param context the connection context
     */
    public ColumnsQuery(ConnectionContext context)
    {
        this.context = context;
    }

    /**
     * Gets the value holder for the metadata
     * @return the metadata result holder
     */
    @Override
    public IndexedValueBase execute() throws Exception
    {
        // schemaName is passed along, but getColumns ignores it and looks up the table by name
        // only.
        Vector resultVector = getColumns(schemaName, tableName, this.handle);

        ResultRow[] results = new ResultRow[resultVector.size()];

        for (int i = 0; i < resultVector.size(); i++)
        {
            results[i] = (ResultRow) resultVector.get(i);
        }

        int encoding = context.getEncoding();
        int defaultSize = getDefaultSize();

        Vector filterResults = new Vector();
        // Only the rows that RowFilter places in filterResults become column metadata.
        RowFilter.filter(results, "ColumnName", null, filterResults);
        ColumnMetadata[] metaData = new ColumnMetadata[filterResults.size()];
        for (int i = 0; i < filterResults.size(); i++)
        {
            metaData[i] = ColumnMetadataFactory.create((ResultRow) filterResults.get(i), encoding, defaultSize);
        }

        return new ColumnMetadataResult(metaData);
    }

    /**
     * The SHOW COLUMNS values (Field, Type, Null, Key, Default, Extra) of one column of a table
     * of the session's current database.
     * @param session the client session
     * @param tableName the table
     * @param index the column number (0 on)
     * @return the values
     * @throws Exception when the table cannot be read
     */
    public static Vector build(SessionInfo session, String tableName, int index) throws Exception
    {
        // index counts from 0 over the columns in the order the handle returns them. An index past
        // the last column makes Vector.get throw ArrayIndexOutOfBoundsException.
        Vector rows = getColumns(null, tableName, session.database.getHandle());
        ResultRow row = (ResultRow) rows.get(index);
        Vector values = new Vector();
        values.add(row.get("FIELD"));
        values.add(row.get("TYPE"));
        values.add(row.get("NULL"));
        values.add(row.get("KEY"));
        values.add(row.get("DEFAULT"));
        values.add(row.get("EXTRA"));
        return values;
    }

    /**
     * Handles column lookup
     * @param schemaName not used
     * @param tableName the name of the table to lookup the columns
     * @param handle the database handle to read the columns from
     * @return A collection of table results to serve as column meta data
     * @throws Exception
     */
    public static Vector getColumns(String schemaName, String tableName, DatabaseHandle handle) throws Exception
    {
        ColumnInfo2[] metaData = handle.getColumns(null, null, tableName);
        Vector tableResults = new Vector();
        for (ColumnInfo2 column : metaData)
        {
            ResultRow results = new BasicResultRow();
            results.set("TableName", column.getTableName());
            results.set("ColumnName", column.getColumnName());
            // Flags and numbers are stored as strings, e.g. "true" or "255".
            results.set("IsNullable", column.isNullable() + "");
            results.set("DataType", column.getDataType() + "");
            results.set("ColumnSize", column.getColumnSize() + "");
            results.set("IsKey", column.isKey() + "");

            results.set("MySqlDataType", TypeNames.toMySqlType(column.getDataType(), column.getColumnSize(), true));

            // for compatibility with SHOW COLUMNS output
            results.set("FIELD", column.getColumnName());
            results.set("TYPE", TypeNames.toMySqlType(column.getDataType(), column.getColumnSize(), true));
            results.set("NULL", (column.isNullable()) ? "YES" : "NO");
            // Key columns show "PRI"; all other columns show "NO", not an empty string.
            results.set("KEY", (column.isKey()) ? "PRI" : "NO");
            // The default is always the four-character string "NULL", not a null reference,
            // whatever the column's real default is.
            results.set("DEFAULT", "NULL");
            // Generated columns are reported as auto_increment too.
            results.set("EXTRA", (column.isAutoIncrement() || column.isGenerated()) ? "auto_increment" : "");
            results.set("PRIVILEGES", "select,insert,update,references");
            results.set("COMMENT", "");
            results.set("COLUMNSIZE", column.getColumnSize() + "");

            tableResults.add(results);
        }

        return tableResults;
    }

    /**
     * retrieves the default size
     * @return the column size in bytes
     */
    private int getDefaultSize()
    {
        // The size stays 8 when the charset name maps to no CollationInfo.
        int size = 8;

        String serverCharset = context.getSession().variables.get(SessionKeys.CHARSET);
        // ALTERNATE_CHARSET is read only when CHARSET is empty.
        if (StringUtils.isEmpty(serverCharset))
        {
            serverCharset = context.getSession().variables.get(SessionKeys.ALTERNATE_CHARSET);
        }

        CollationInfo charset = CollationInfo.forName(serverCharset);
        if (charset != null)
        {
            size = charset.getMaxLength();
        }

        return size;
    }
}
