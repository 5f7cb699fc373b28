package DortaVio;

import java.util.Hashtable;

/**
 * Rewrites "SELECT *" into the list of the columns of the tables the query reads.
 */
final class LegacyFilter {
	private LegacyFilter() {
	}

	/**
	 * A copy of the query whose select list names each column of its tables (by table alias) instead
	 * of "*"; a table filter, when given, keeps the columns of that table alias only.
	 */
	static ParsedStatement expandColumns(ParsedStatement statement, Hashtable<String, ResultColumnList> tables,
			String tableFilter) {
		ParsedStatement copy = (ParsedStatement) statement.clone();
		Clause select = copy.getSelectClause();
		ColumnList<Column> columns = new ColumnList<Column>();
		for (String alias : tables.keySet()) {
			if (tableFilter != null && !alias.equalsIgnoreCase(tableFilter)) {
				continue;
			}
			for (ColumnInfo2 column : tables.get(alias).getColumns()) {
				columns.add(new ColumnRef(new TableRef2(null, null, alias, alias), column.getName()));
			}
		}
		select.setColumns(columns);
		return copy;
	}
}
