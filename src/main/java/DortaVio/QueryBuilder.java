package DortaVio;

/**
 * A SELECT statement, as parsed or as built by the engine (setColumns, setTable, setWhere ...).
 */
public class QueryBuilder extends SelectNode {

	public QueryBuilder(DialectSupport dialect) {
		super(dialect);
	}

	/** Sets the FROM table by name. */
	public void setTableName(String name) {
		setTable(new TableRef2(null, null, name, name));
	}
}
