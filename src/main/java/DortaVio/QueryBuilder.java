package DortaVio;

/**
 * A SELECT statement, as parsed or as built by the engine (setColumns, setTable, setWhere ...).
 */
public class QueryBuilder extends SelectNode {
	private JoinVisitable selection;

	public QueryBuilder(DialectSupport dialect) {
		super(dialect);
	}

	/** The statement whose rows this query reads (a query loaded into memory), or null. */
	public JoinVisitable getSelection() {
		return selection;
	}

	public void setSelection(JoinVisitable selection) {
		this.selection = selection;
	}

	/** Sets the FROM table by name. */
	public void setTableName(String name) {
		setTable(new TableRef2(null, null, name, name));
	}
}
