package DortaVio;

import java.util.Hashtable;
import java.util.Map;

/**
 * Adds filters to a copy of a query: one column equal to one value (to
 * split a query into one query per value), or the filters of a map.
 */
public class QueryTransformer {

	private final Hashtable<String, FilterClause> filters = new Hashtable<String, FilterClause>();
	private final int maxCount;

	/** Filters the column to the value. */
	public QueryTransformer(String column, String value, int maxCount) {
		this.filters.put(column, new FilterClause(column, value, ComparisonOperator.EQUAL, null));
		this.maxCount = maxCount;
	}

	/** Applies the filters of the map (by column). */
	public QueryTransformer(Hashtable<String, FilterClause> filters) {
		if (filters != null)
			this.filters.putAll(filters);
		this.maxCount = -1;
	}

	public int getMaxCount() {
		return maxCount;
	}

	/** Adds the filters to the WHERE clause of the query (ANDed). */
	public void apply(ParsedStatement query) throws Exception {
		JoinVisitable root = query.getStatement();
		if (root == null)
			return;
		for (Map.Entry<String, FilterClause> e : filters.entrySet()) {
			FilterClause f = e.getValue();
			String column = f.getName() != null ? f.getName() : e.getKey();
			ComparisonOperator op = f.getOperator() == null ? ComparisonOperator.EQUAL : f.getOperator();
			AbstractSignatureNode value = f.getValue() == null ? new LiteralValue(DataType.NULL, null)
					: new LiteralValue(DataType.STRING, f.getValue());
			root.addWhere(new BinaryPredicate(new ColumnRef(column), op, value));
		}
	}
}
