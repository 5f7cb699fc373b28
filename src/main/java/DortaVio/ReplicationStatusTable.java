/*
 * Describes a nine-column replication status table: source, destination, query text, two
 * timestamps, status, info, affected rows and other. A prototype instance checks whether an
 * existing table matches these columns, and createInstance returns a new instance bound to a
 * connection, session, table and context. fetchRows reads the single row matching the rendered
 * query text and the user filters, and wraps it as a StatusRow linked back to this table.
 * getColumnValue then maps field names to positions in that row, computing _id and ReplicateId
 * from the row key.
 */
package DortaVio;

import java.sql.Types;

class ReplicationStatusTable extends DortaVio.StatusTableBase
{
    /**
     * These 0-based positions in a row's values follow the order of the 1-based entries in
     * columns, which is also the order of the select list in fetchRows.
     */
    private static final int indexSource = 0;
    private static final int indexDestination = 1;
    private static final int indexQuery = 2;
    private static final int indexLastModTime = 3;
    private static final int indexLastRunTime = 4;
    private static final int indexStatus = 5;
    private static final int indexInfo = 6;
    private static final int indexAffectedRows = 7;
    private static final int indexOther = 8;

    /**
     * Text columns allow 4000 characters, timestamps 20, Status a single character, and
     * AffectedRows is an INTEGER of width 11. matchesColumns compares against this array, and
     * fetchRows builds its select list from it.
     */
    private static DortaVio.ColumnInfo2[] columns = 
    {
            new DortaVio.ColumnInfo2(1, "", "", "", "", "Source",        null, Types.VARCHAR,   4000,  -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(2, "", "", "", "", "Destination",   null, Types.VARCHAR,   4000,  -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(3, "", "", "", "", "Query",         null, Types.VARCHAR,   4000,  -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(4, "", "", "", "", "LastModTime",   null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(5, "", "", "", "", "LastRunTime",   null, Types.TIMESTAMP, 20, -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(6, "", "", "", "", "Status",        null, Types.VARCHAR,   1,  -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(7, "", "", "", "", "Info",          null, Types.VARCHAR,   4000,  -1, -1, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(8, "", "", "", "", "AffectedRows",  null, Types.INTEGER,   11,  10,  0, false, false, false, true, true, false, false, null, null, null),
            new DortaVio.ColumnInfo2(9, "", "", "", "", "Other",         null, Types.VARCHAR,   4000,  -1, -1, false, false, false, true, true, false, false, null, null, null)
    };

    private Connection2 connectionInfo;
    private MetadataReader session;
    private TableRef2 table;

    private Context2 context;


    @Override
    public boolean isActive()
    {
        // True whenever the latest handler is any instance of this class, not only this one.
        return (SyncStatusManager.latestHandler() instanceof ReplicationStatusTable);
    }


    @Override
    public boolean matchesColumns(ColumnInfo2[] otherColumns)
    {
        return matchesColumns(columns, otherColumns);
    }


    @Override
    public StatusTableBase createInstance(Connection2 connection, MetadataReader session, TableRef2 table, Context2 context)
    {
        // A new object is returned, so the prototype this is called on keeps its own fields unset.
        ReplicationStatusTable instance = new ReplicationStatusTable();
        instance.connectionInfo = connection;
        instance.session = session;
        instance.table = table;
        instance.context = context;

        return instance;
    }


    @Override
    public void dropTable() throws Exception
    {
        TableOps.drop(session, table);
    }


    @Override
    public StatusRow fetchRows(JdbcConnection connection, String userName, String loginName) throws Exception
    {
        // {0} becomes the column list and {1} the table's qualified name.
        String sql = StringUtils.format("SELECT {0} FROM {1}", new String[] { columnNames(columns), table.qualifiedName() });
        ColumnList parameters = new ColumnList();
        String queryText = buildQueryText(connection);

        // When both names are given, Destination may equal the login name or be NULL. With only
        // userName, Destination must be NULL. With neither, Source and Destination must both be
        // NULL; the query text is always matched.
        if (userName != null && loginName != null)
        {
            sql += " WHERE Query = @p1 AND Source = @p2 AND (Destination = @p3 OR Destination IS NULL)";
            parameters.add(new Param("p1", Types.VARCHAR, queryText));
            parameters.add(new Param("p2", Types.VARCHAR, userName));
            parameters.add(new Param("p3", Types.VARCHAR, loginName));
        }
        else if (userName != null)
        {
            sql += " WHERE Query = @p1 AND Source = @p2 AND Destination IS NULL";
            parameters.add(new Param("p1", Types.VARCHAR, queryText));
            parameters.add(new Param("p2", Types.VARCHAR, userName));
        }
        else
        {
            sql += " WHERE Query = @p1 AND Source IS NULL AND Destination IS NULL";
            parameters.add(new Param("p1", Types.VARCHAR, queryText));
        }

        // No matching row gives null, and the method then returns null without building a
        // StatusRow.
        Object[] tuple = querySingleRow(session, sql, parameters);

        if (tuple != null)
        {
            StatusRow row = new StatusRow(columns, tuple);
            row.setStatusTable(this);
            row.setConnection(connection);

            return row;
        }

        return null;
    }


    @Override
    public Object getColumnValue(String columnName, StatusRow row) throws Exception
    {
        // The document id combines the replicate id derived from the row key with the connection's
        // database and user names.
        if (columnName.equals("_id"))
        {
            String database = QueryUtil.databaseName(connectionInfo);
            String user = QueryUtil.userName(connectionInfo);

            return QueryUtil.documentId(QueryUtil.replicateId(row.getKey()), database, user);
        }

        else if (columnName.equals("ReplicateId"))
        {
            return QueryUtil.replicateId(row.getKey());
        }

        else if (columnName.equals("Source"))
        {
            return row.values[indexSource];
        }

        else if (columnName.equals("Destination"))
        {
            // A NULL Destination is reported as the connection's user name, which fits fetchRows
            // accepting NULL destinations.
            if (row.values[indexDestination] == null)
                return QueryUtil.userName(connectionInfo);
            else
                return row.values[indexDestination];
        }

        else if (columnName.equals("Query"))
        {
            return row.values[indexQuery];
        }

        else if (columnName.equals("LastModTime"))
        {
            return row.values[indexLastModTime];
        }

        else if (columnName.equals("LastRunTime"))
        {
            return row.values[indexLastRunTime];
        }

        else if (columnName.equals("Status"))
        {
            return row.values[indexStatus];
        }

        else if (columnName.equals("Info"))
        {
            return row.values[indexInfo];
        }

        else if (columnName.equals("AffectedRows"))
        {
            return row.values[indexAffectedRows];
        }

        else if (columnName.equals("Other"))
        {
            return row.values[indexOther];
        }

        // Names are compared case-sensitively, so any spelling not listed above, such as "source",
        // ends here.
        throw new Exception("Unknown status table field.");
    }


    private static String buildQueryText(JdbcConnection connection) throws Exception
    {
        // Working on a clone leaves the caller's connection expressions untouched. With the
        // expressions cleared, rows are keyed by the rendered query without them.
        JdbcConnection copy = (JdbcConnection)connection.clone();
        copy.setExpressions(new ExpressionList<SqlExpr>());
        String queryText = QueryUtil.toText(QueryUtil.render(copy));

        return queryText;
    }


}
