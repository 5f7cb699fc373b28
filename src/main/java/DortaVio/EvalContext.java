package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The context conditions are evaluated in for a connection: the tables of
 * the query being planned and the planner options.
 */
public class EvalContext implements QueryContext {

	/** The planner options conditions look at. */
	public static class Options {
		private final boolean propagation;
		private final DataTypeDefaults typeDefaults;

		public Options(boolean propagation) {
			this(propagation, null);
		}

		/** Options whose types take their default sizes from the given defaults (a connection's). */
		public Options(boolean propagation, DataTypeDefaults typeDefaults) {
			this.propagation = propagation;
			this.typeDefaults = typeDefaults;
		}

		/** The default sizes of types: the given ones, else the built-in ones. */
		public DataTypeDefaults getTypeDefaults() {
			return typeDefaults != null ? typeDefaults : new DefaultTypeDefaults(null);
		}

		/** True when value ranges may be propagated across equal columns. */
		public boolean isEnabled() {
			return propagation;
		}
	}

	private final Connection2 connection;
	private final List<TableRef2> tables;
	private final ValueReader statement;
	private final Options options;

	public EvalContext(Connection2 connection, List<TableRef2> tables, ValueReader statement, Options options) {
		this.connection = connection;
		this.tables = tables == null ? new ArrayList<TableRef2>() : tables;
		this.statement = statement;
		this.options = options == null ? new Options(true) : options;
	}

	/** The tables of the query. */
	public List<TableRef2> getTables() {
		return tables;
	}

	public Options getOptions() {
		return options;
	}

	public Connection2 getConnection() {
		return connection;
	}

	@Override
	public DbConnection getSession() {
		return connection;
	}

	@Override
	public SqlDialect getDialect() {
		return SqlDialect.DEFAULT;
	}

	@Override
	public ValueReader getStatement() {
		return statement;
	}

	@Override
	public ValueReader getTableMeta() {
		return statement;
	}

	@Override
	public ColumnInfo2 resolveColumn(Column column) throws Exception {
		if (connection == null || column == null)
			return null;
		for (TableRef2 t : tables) {
			ColumnInfo2[] cols = connection.getExecutor().getColumns(t.getCatalog(), t.getSchema(), t.getName());
			if (cols == null)
				continue;
			for (ColumnInfo2 c : cols) {
				if (c.getColumnName() != null && c.getColumnName().equalsIgnoreCase(column.getName()))
					return c;
			}
		}
		return null;
	}

	@Override
	public FunctionDef resolveExpression(ColumnSpec2 expression) throws Exception {
		return MacroFunction.lookup(expression.getName());
	}

	@Override
	public boolean isAggregating() {
		return false;
	}
}
