package DortaVio;

import java.util.HashMap;
import java.util.Map;

/**
 * The subqueries built for the computed columns of a table, by column
 * name, so that each is built once.
 */
public class SubqueryCache {

	private final TableRef2 table;
	private final Map<String, AbstractSignatureNode> subqueries = new HashMap<String, AbstractSignatureNode>();

	public SubqueryCache(TableRef2 table) {
		this.table = table;
	}

	public TableRef2 getTable() {
		return table;
	}

	public AbstractSignatureNode get(String column) {
		return column == null ? null : subqueries.get(column.toLowerCase());
	}

	public void put(String column, AbstractSignatureNode subquery) {
		subqueries.put(column.toLowerCase(), subquery);
	}
}
