/*
 * Strips every "%" from the DECIMAL, DOUBLE and FLOAT columns of the table named by the
 * "tablename" parameter. loadTableNames collects those column names and processRow edits each row.
 */
package DortaVio;

import java.sql.Types;
import java.util.ArrayList;

/**
 * Removes the % symbol from the column values of the table named by the 'tablename' input.
 */
public class TableNameStripper extends TableProcessor
{
    /**
     * Holds column names; it stays empty until loadTableNames runs.
     */
    private ArrayList<String> tableNames = new ArrayList<>();

    @Override
    public void loadTableNames(QueryContext2 request) throws SqlException
    {
        for (ColumnInfo2 col : ColumnCatalog.getColumns(request, request.getParameter("tablename")))
        {
            int type = col.getDataType();
            if (type == Types.DECIMAL || type == Types.DOUBLE
                || type == Types.FLOAT)
                tableNames.add(col.getColumnName());
        }
    }

    @Override
    public void processRow(PropertyBag row) throws SqlException
    {
        for (String tableName : tableNames)
        {
            String v = row.get(tableName);
            // Null or empty values are left unchanged.
            if (StringUtils.isNullOrEmpty(v) == false)
                row.set(tableName, StringUtils.replace(v, "%", ""));
        }
    }
}
