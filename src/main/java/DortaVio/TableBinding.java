package DortaVio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table-valued function of a CROSS APPLY clause as the query binds it:
 * the function name, its alias, the columns of its WITH clause and its
 * options; the functions of one clause are chained by {@link #next()}.
 */
public class TableBinding {

	private final String functionName;
	private final String alias;
	private final List<ColumnMeta2> columnDefinitions = new ArrayList<ColumnMeta2>();
	private final Map<String, String> options = new HashMap<String, String>();
	private TableBinding next;
	private AbstractSignatureNode input;

	public TableBinding(String functionName, String alias) {
		this.functionName = functionName;
		this.alias = alias;
	}

	public String getFunctionName() {
		return functionName;
	}

	public String getAlias() {
		return alias;
	}

	/** The next function of the clause, or null. */
	public TableBinding next() {
		return next;
	}

	public void setNext(TableBinding next) {
		this.next = next;
	}

	/** The expression of the outer row the function reads its rows from (its first argument). */
	public AbstractSignatureNode getInput() {
		return input;
	}

	public void setInput(AbstractSignatureNode input) {
		this.input = input;
	}

	/** The columns of the WITH clause. */
	public List<ColumnMeta2> getColumnDefinitions() {
		return columnDefinitions;
	}

	public void addColumnDefinition(ColumnMeta2 column) {
		columnDefinitions.add(column);
	}

	/** An option of the function (for example DELIMITER), or null. */
	public String getOption(String name) {
		return options.get(name.toUpperCase());
	}

	public void setOption(String name, String value) {
		options.put(name.toUpperCase(), value);
	}

	/** The column of the WITH clause with the given name, or null. */
	public ColumnMeta2 findColumn(String name) {
		for (ColumnMeta2 c : columnDefinitions) {
			if (c.name != null && c.name.equalsIgnoreCase(name))
				return c;
		}
		return null;
	}

	/** The column of the WITH clause a query column names, or null. */
	public ColumnMeta2 getColumnMeta(Column column) {
		return column == null ? null : findColumn(column.getName());
	}

	/**
	 * True when the column belongs to this function: it is qualified with the
	 * function's alias, or (when unqualified names are allowed) its name is a
	 * column of the WITH clause.
	 */
	public boolean contains(Column column, boolean qualifiedOnly) {
		String table = column.getTableName();
		if (table != null && table.length() > 0)
			return alias != null && alias.equalsIgnoreCase(table) && findColumn(column.getName()) != null;
		return !qualifiedOnly && findColumn(column.getName()) != null;
	}
}
