package DortaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A REPLICATE statement: the table the rows go to, the query or table they come from and the
 * options given with WITH. REPLICATE keeps the progress of a statement in its status table under
 * the text of the statement without its options.
 */
public class JdbcConnection extends ParsedStatement.CommandNode {

	private List<TableRef2> excludedTables = new ArrayList<TableRef2>();
	private List<Column> includedColumns = new ArrayList<Column>();
	private ColumnList2 bindings;

	public JdbcConnection(DialectSupport dialect) {
		super(dialect, StatementType.REPLICATE);
	}

	/** The tables left out of a REPLICATE ALL. */
	public List<TableRef2> getExcludedTables() {
		return excludedTables;
	}

	/** The columns (qualified by their tables) that are copied, when only some are. */
	public List<Column> getIncludedColumns() {
		return includedColumns;
	}

	/** The parameter values bound to the statement, or null. */
	public ColumnList2 getBindings() {
		return bindings;
	}

	public void setBindings(ColumnList2 bindings) {
		this.bindings = bindings;
	}

	/** Sets the query the rows come from. */
	public void setQuery(JoinVisitable query) {
		setSource(query);
	}

	/** The query the rows come from, or null when a table is copied. */
	public JoinVisitable getQuery() {
		return getSource();
	}

	/** The tables copied whole (REPLICATE table): none when a query gives the rows. */
	@Override
	public ColumnList<TableRef2> getTables() {
		return getQuery() != null ? new ColumnList<TableRef2>() : super.getTables();
	}

	/** Whether every table is copied (REPLICATE ALL). */
	public boolean replicatesAll() {
		return isAll();
	}

	/** The name of the table the rows go to. */
	public String getTargetTableName() {
		TableRef2 target = getTarget();
		if (target == null) {
			target = getSourceTable();
		}
		return target == null ? null : target.getName();
	}

	/** The WITH options, as expressions. */
	public ExpressionList<SqlExpr> getExpressions() {
		ExpressionList<SqlExpr> list = new ExpressionList<SqlExpr>();
		for (Map.Entry<String, String> e : options.entrySet()) {
			list.add(new SqlExpr(e.getKey(), e.getValue()));
		}
		return list;
	}

	/** The WITH options, as names and constant nodes of their values. */
	public ColumnList<DataLoadDescriptor> getOptionList() {
		ColumnList<DataLoadDescriptor> list = new ColumnList<DataLoadDescriptor>();
		for (Map.Entry<String, String> e : options.entrySet()) {
			list.add(new DataLoadDescriptor(e.getKey(), new LiteralValue(DataType.STRING, e.getValue())));
		}
		return list;
	}

	/** Replaces the WITH options. */
	public void setExpressions(ExpressionList<SqlExpr> expressions) {
		options.clear();
		for (SqlExpr e : expressions) {
			options.put(e.getName(), e.getValue());
		}
	}
}
