package DortaVio;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The query engine of the remoting server: a database defined by a connection string is run
 * through the driver over JDBC ("jdbc:cosmosdb:" + the connection string).
 */
final class DefaultQueryEngine implements QueryEngine
{
	static final String URL_PREFIX = "jdbc:cosmosdb:";

	private final Hashtable<String, CommandHandler> handlers = new Hashtable<String, CommandHandler>();

	@Override
	public void register(String requestName, CommandHandler handler)
	{
		handlers.put(requestName.toLowerCase(), handler);
	}

	@Override
	public CommandHandler getHandler(String requestName)
	{
		return handlers.get(requestName.toLowerCase());
	}

	@Override
	public DatabaseHandle getHandle(DatabaseObject database) throws Exception
	{
		if (database == null)
		{
			return null;
		}
		if (database.getHandle() != null)
		{
			return database.getHandle();
		}
		if (database instanceof DatabaseDefinition && !StringUtils.isNullOrEmpty(database.getPath()))
		{
			return new JdbcHandle(database.getName(), database.getPath());
		}
		return null;
	}

	/**
	 * A database handle over one JDBC connection of the driver, opened on first use and
	 * opened again when it has been closed.
	 */
	static final class JdbcHandle implements DatabaseHandle
	{
		private final String name;
		private final String url;
		private final List<Object> functions = new ArrayList<Object>();
		private Connection connection;

		JdbcHandle(String name, String connectionString)
		{
			this.name = name;
			this.url = connectionString.regionMatches(true, 0, "jdbc:", 0, 5) ? connectionString : URL_PREFIX + connectionString;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public synchronized void open() throws Exception
		{
			if (connection != null && !connection.isClosed())
			{
				return;
			}
			connection = DriverManager.getConnection(url);
			for (Object f : functions)
			{
				register(f);
			}
		}

		@Override
		public synchronized void close() throws Exception
		{
			if (connection != null)
			{
				try
				{
					connection.close();
				}
				finally
				{
					connection = null;
				}
			}
		}

		@Override
		public synchronized void addFunctionDef(Object function)
		{
			functions.add(function);
			if (connection != null)
			{
				register(function);
			}
		}

		@Override
		public synchronized Connection getConnection() throws Exception
		{
			open();
			return connection;
		}

		@Override
		public synchronized ColumnInfo2[] getColumns(String catalog, String schema, String table) throws Exception
		{
			java.sql.DatabaseMetaData md = getConnection().getMetaData();
			java.util.Set<String> keys = new java.util.HashSet<String>();
			if (table != null && table.indexOf('%') < 0 && table.indexOf('_') < 0)
			{
				java.sql.ResultSet pk = md.getPrimaryKeys(catalog, schema, table);
				try
				{
					while (pk.next())
					{
						keys.add(pk.getString("COLUMN_NAME"));
					}
				}
				finally
				{
					pk.close();
				}
			}
			List<ColumnInfo2> list = new ArrayList<ColumnInfo2>();
			java.sql.ResultSet rs = md.getColumns(catalog, schema, table == null ? "%" : table, "%");
			try
			{
				while (rs.next())
				{
					String name = rs.getString("COLUMN_NAME");
					int size = rs.getInt("COLUMN_SIZE");
					list.add(new ColumnInfo2(rs.getInt("ORDINAL_POSITION"), rs.getString("TABLE_CAT"), rs.getString("TABLE_SCHEM"),
							rs.getString("TABLE_NAME"), name, rs.getInt("DATA_TYPE"), 0, size, size, rs.getInt("DECIMAL_DIGITS"),
							"YES".equalsIgnoreCase(rs.getString("IS_GENERATEDCOLUMN")), true, false,
							rs.getInt("NULLABLE") != java.sql.DatabaseMetaData.columnNoNulls, false, keys.contains(name),
							"YES".equalsIgnoreCase(rs.getString("IS_AUTOINCREMENT")), rs.getString("REMARKS"), rs.getString("COLUMN_DEF"), null));
				}
			}
			finally
			{
				rs.close();
			}
			return list.toArray(new ColumnInfo2[list.size()]);
		}

		@Override
		public String render(ParsedStatement statement, ColumnList2 params)
		{
			return statement.getSql();
		}

		@Override
		public synchronized ResultSetWrapper query(String sql, ColumnList2 params, int maxRows) throws Exception
		{
			PreparedStatement ps = getConnection().prepareStatement(sql);
			bind(ps, params);
			if (maxRows > 0)
			{
				ps.setMaxRows(maxRows);
			}
			return new ResultSetWrapper2(ps, ps.executeQuery(), -1, null);
		}

		@Override
		public synchronized ResultSetWrapper query(String procedure, ColumnList2 params) throws Exception
		{
			StringBuilder call = new StringBuilder("{call ").append(procedure).append("(");
			for (int i = 0; params != null && i < params.size(); i++)
			{
				call.append(i == 0 ? "?" : ", ?");
			}
			CallableStatement cs = getConnection().prepareCall(call.append(")}").toString());
			bind(cs, params);
			cs.execute();
			return new ResultSetWrapper2(cs, cs.getResultSet(), -1, null);
		}

		@Override
		public synchronized int update(ParsedStatement statement, ColumnList2 params) throws Exception
		{
			PreparedStatement ps = getConnection().prepareStatement(statement.getSql());
			try
			{
				bind(ps, params);
				return ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}

		@Override
		public synchronized StatementWrapper prepare(ParsedStatement statement) throws Exception
		{
			return new StatementWrapper(getConnection().prepareStatement(statement.getSql()), name, statement.getSql());
		}

		private static void bind(PreparedStatement ps, ColumnList2 params) throws Exception
		{
			for (int i = 0; params != null && i < params.size(); i++)
			{
				ps.setObject(i + 1, params.get(i).getValue());
			}
		}

		// The driver's connection offers registerFunction(String, FunctionDef).
		private void register(Object function)
		{
			for (Method m : connection.getClass().getMethods())
			{
				Class<?>[] types = m.getParameterTypes();
				if (m.getName().equals("registerFunction") && types.length == 2 && types[0] == String.class
						&& types[1].isInstance(function))
				{
					try
					{
						Object name = function.getClass().getMethod("getName").invoke(function);
						m.invoke(connection, String.valueOf(name), function);
					}
					catch (Exception ex)
					{
						throw new ByteIoException(ByteIoException.messageOf(ex));
					}
					return;
				}
			}
		}
	}
}
