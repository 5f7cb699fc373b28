package DortaVio;

/**
 * A SELECT statement, as parsed or as built by the engine (setColumns, setTable, setWhere ...).
 */
public class QueryBuilder extends SelectNode implements SelectResult {
	private JoinVisitable selection;

	public QueryBuilder(DialectSupport dialect) {
		super(dialect);
	}

	/** A query in the engine's own dialect reading the given FROM tables (the others joined by a comma). */
	public QueryBuilder(TableRef2 from, TableRef2... joined) {
		super(new EmptySource());
		setTable(from);
		for (TableRef2 t : joined)
			addSource(t);
	}

	/** The statement whose rows this query reads (a query loaded into memory), or null. */
	public JoinVisitable getSelection() {
		return selection;
	}

	public void setSelection(JoinVisitable selection) {
		this.selection = selection;
	}

	/** The query as built so far, as a statement. */
	public JoinVisitable build() {
		return this;
	}

	/** Sets the FROM table by name. */
	public void setTableName(String name) {
		setTable(new TableRef2(null, null, name, name));
	}
}
