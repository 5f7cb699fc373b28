package DortaVio;

import java.util.Hashtable;

/**
 * Tells whether the WHERE clause of a statement that changes rows of a
 * table filters on columns other than the table's key columns.
 */
public class JoinColumnMatcher {

	private final Hashtable<String, ResultColumnList> keyTable;
	private final TableRef2 target;
	private final boolean ignoreCase;

	/**
	 * @param keyTable the key columns by table alias (lower case).
	 * @param target the table whose rows change.
	 * @param ignoreCase true when names compare ignoring case.
	 */
	public JoinColumnMatcher(Hashtable<String, ResultColumnList> keyTable, TableRef2 target, boolean ignoreCase) {
		this.keyTable = keyTable;
		this.target = target;
		this.ignoreCase = ignoreCase;
	}

	/** True when the WHERE clause of the statement refers to a column that is not a key column. */
	public boolean matches(ParsedStatement statement) throws Exception {
		JoinVisitable root = statement == null ? null : statement.getRoot();
		if (root == null || root.getWhere() == null)
			return false;
		ResultColumnList keys = null;
		if (keyTable != null && target != null) {
			String alias = target.getAlias() != null ? target.getAlias() : target.getName();
			keys = alias == null ? null : keyTable.get(alias.toLowerCase());
		}
		for (Column c : ExpressionColumns.collect(root.getWhere())) {
			if (keys == null || !isKey(keys, c.getColumnName()))
				return true;
		}
		return false;
	}

	private boolean isKey(ResultColumnList keys, String name) throws SqlException {
		for (int i = 0; i < keys.size(); i++) {
			String k = keys.getColumnName(i);
			if (ignoreCase ? StringUtils.equalsIgnoreCase(k, name) : StringUtils.equals(k, name))
				return true;
		}
		return false;
	}
}
