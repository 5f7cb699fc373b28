package DortaVio;

/**
 * The value of a select item of a CROSS APPLY query that a table-valued function produces: the
 * text of a column of the function's current row, under the type of its WITH clause definition.
 */
class TableFunctionColumn implements ValueProvider {

	private final int index;
	private final TableFunction function;
	private final ColumnMeta2 definition;
	private final String name;

	/**
	 * @param index the position of the item in the select list
	 * @param function the function that produces the rows
	 * @param definition the column of the function's WITH clause
	 * @param name the name of the item in the result
	 */
	public TableFunctionColumn(int index, TableFunction function, ColumnMeta2 definition, String name) {
		this.index = index;
		this.function = function;
		this.definition = definition;
		this.name = name;
	}

	/** The value is text the cursor converts to the column's type. */
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public Object evaluateAt(ResultSetWrapper resultSet, int type) throws Exception {
		return evaluateText(resultSet);
	}

	/** The function's value for the column: by its source name (a path) when the definition gives one. */
	@Override
	public String evaluateText(ResultSetWrapper resultSet) throws Exception {
		if (function == null || definition == null)
			return null;
		String source = definition.columnName != null ? definition.columnName : definition.name;
		return function.getColumnValue(source);
	}

	/** A nullable column with the name of the item and the type and size of the definition. */
	@Override
	public ColumnInfo2 getResult() throws Exception {
		int type = definition == null ? java.sql.Types.VARCHAR : SqlTypes.toJdbcType(definition.typeName);
		String size = definition == null ? null : definition.length != null ? definition.length : definition.size;
		int columnSize = StringUtils.parseInt(size, 2000);
		int precision = definition == null ? 0 : StringUtils.parseInt(definition.precision, 0);
		int scale = definition == null ? 0 : StringUtils.parseInt(definition.scale, 0);
		return new ColumnMeta(index, "", "", "", "", name, name, type, 0, columnSize, precision, scale, false, false,
				false, true, true, false, false, null, null, null);
	}
}
