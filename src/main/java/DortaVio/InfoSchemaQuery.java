package DortaVio;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers a SHOW statement of a client from the server's catalog and the database's metadata:
 * SHOW DATABASES, TABLES, COLUMNS and VARIABLES. The result holds the rows ({@code String[]})
 * and the column definitions.
 */
final class InfoSchemaQuery
{
	private final SessionInfo session;
	private final DatabaseHandle informationSchema;
	private final int maxRows;
	private String sql;
	private DatabaseHandle database;
	private ParsedStatement statement;

	public InfoSchemaQuery(SessionInfo session, DatabaseHandle informationSchema, int maxRows)
	{
		this.session = session;
		this.informationSchema = informationSchema;
		this.maxRows = maxRows;
	}

	/** The database the statement names (or the current one). */
	public void setSql(String sql)
	{
		this.sql = sql;
	}

	public void setDatabase(DatabaseHandle database)
	{
		this.database = database;
	}

	public void setStatement(ParsedStatement statement)
	{
		this.statement = statement;
	}

	/**
	 * Runs the statement.
	 */
	public Object build() throws Exception
	{
		if (!(statement.getStatement() instanceof ShowStatement))
		{
			throw new SqlException("1064", Messages.format("The statement cannot be answered by the server: {0}", new Object[]{statement.getSql()}));
		}
		ShowStatement show = (ShowStatement) statement.getStatement();
		String pattern = show.getPattern();
		List<String[]> rows = new ArrayList<String[]>();
		String[] names;
		switch (show.getKind())
		{
			case ShowStatement.DATABASES:
			{
				names = new String[]{"Database"};
				rows.add(new String[]{"information_schema"});
				for (String db : session.databases.getNames())
				{
					if (session.user != null && session.databases.hasAccess(db, session.user.getName()))
					{
						rows.add(new String[]{db});
					}
				}
				break;
			}
			case ShowStatement.TABLES:
			{
				names = new String[]{"Tables_in_" + sql};
				DatabaseMetaData md = database.getConnection().getMetaData();
				ResultSet rs = md.getTables(null, null, "%", null);
				try
				{
					while (rs.next())
					{
						rows.add(new String[]{rs.getString("TABLE_NAME")});
					}
				}
				finally
				{
					rs.close();
				}
				break;
			}
			case ShowStatement.COLUMNS:
			{
				names = new String[]{"Field", "Type", "Null", "Key", "Default", "Extra"};
				for (ColumnInfo2 c : database.getColumns(null, null, show.getTableName()))
				{
					rows.add(new String[]{c.getColumnName(), TypeNames.toMySqlType(c.getDataType(), c.getColumnSize(), true),
						c.isNullable() ? "YES" : "NO", c.isKey() ? "PRI" : "", null, c.isAutoIncrement() ? "auto_increment" : ""});
				}
				break;
			}
			case ShowStatement.VARIABLES:
			{
				names = new String[]{"Variable_name", "Value"};
				Map<String, String> vars = new TreeMap<String, String>(session.variables);
				for (Map.Entry<String, String> e : vars.entrySet())
				{
					rows.add(new String[]{e.getKey(), e.getValue()});
				}
				break;
			}
			default:
				throw new SqlException("1064", Messages.format("The statement cannot be answered by the server: {0}", new Object[]{show}));
		}
		List<String[]> result = new ArrayList<String[]>();
		for (String[] r : rows)
		{
			if ((pattern == null || ParserRegistry.matches(pattern, r[0])) && (maxRows <= 0 || result.size() < maxRows))
			{
				result.add(r);
			}
		}
		ColumnMetadata[] cols = new ColumnMetadata[names.length];
		for (int i = 0; i < names.length; i++)
		{
			cols[i] = new ColumnMetadata("information_schema", "", "", names[i], names[i], 33, 192, ColumnMetadata.MYSQL_TYPE_VAR_STRING, 0, 0);
		}
		return new QueryResult(result, cols);
	}
}
