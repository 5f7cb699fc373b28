package DortaVio;

/**
 * Names read from the table-valued functions of a CROSS APPLY clause.
 */
public final class SqlNames {

	private SqlNames() {
	}

	/** The name of the function, in upper case. */
	public static String functionName(TableBinding table) {
		String name = table.getFunctionName();
		return name == null ? "" : name.toUpperCase();
	}

	/**
	 * Rewrites a SELECT with CROSS APPLY into the query the source runs: the select items the
	 * table-valued functions do not produce, then the input of each function (named
	 * {@code __ca__0}, {@code __ca__1}...), over the FROM without the CROSS APPLY clause.
	 * @param command the command of the SELECT
	 * @param position receives at [0] the position of the first function input in the new select list
	 * @return the command of the rewritten SELECT (parsed again from its text)
	 */
	public static CommandRequest rewriteCrossApply(CommandRequest command, int[] position) throws SqlException {
		QueryBuilder select = command.getStatement().getSelect();
		TableBinding first = select == null || select.getFrom() == null ? null : select.getFrom().getTableBinding();
		if (first == null) {
			throw new SqlException("SQL", "The statement has no CROSS APPLY clause.");
		}
		QueryBuilder copy = (QueryBuilder) select.clone();
		ColumnList<Column> columns = new ColumnList<Column>();
		for (Column c : select.getColumns()) {
			if (!isFunctionColumn(c, first)) {
				columns.add((Column) c.clone());
			}
		}
		position[0] = columns.size();
		int i = 0;
		for (TableBinding b = first; b != null; b = b.next(), i++) {
			if (b.getInput() == null) {
				throw new SqlException("SQL", "The table-valued function " + functionName(b) + " needs an input value.");
			}
			columns.add(ParsedStatement.Parser.toColumn((AbstractSignatureNode) b.getInput().clone(),
					CrossApplyPlanner.CROSS_APPLY_TAG + i));
		}
		copy.setColumns(columns);
		return new CommandRequest(ParsedStatement.parse(copy.toString()), command.getKind());
	}

	/** Whether a select item is a column of one of the functions (qualified by its alias, or a name of its WITH clause). */
	private static boolean isFunctionColumn(Column column, TableBinding first) {
		if (!(column instanceof ColumnRef)) {
			return false;
		}
		TableName table = column.getTable();
		if (table != null && !table.isSimple()) {
			return false;
		}
		for (TableBinding b = first; b != null; b = b.next()) {
			if (b.contains(column, false)) {
				return true;
			}
		}
		return false;
	}

	/** The delimiter option of a DELIMITEDTABLE or CSVTABLE function, or null. */
	public static String delimiterOf(TableBinding table) {
		return table == null ? null : table.getOption("DELIMITER");
	}
}
