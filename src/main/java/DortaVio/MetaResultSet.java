package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A result over the rows a service returned for a query, each row a {@link PropertyBag} of named
 * values. A column's value is looked up by its name, qualified with its table for the joins when asked
 * (full column names, or the table alias as prefix).
 */
class MetaResultSet extends ResultWrapper {
	private List<PropertyBag> rows;
	private boolean fullColumnNames = false;
	private boolean tableAliasPrefix = true;
	private boolean join = false;

	public MetaResultSet(DateRangeContext context, JoinVisitable schema, List<PropertyBag> rows) {
		super(context, schema);
		this.rows = rows == null ? new ArrayList<PropertyBag>() : rows;
	}

	public void setFullColumnNames(boolean fullColumnNames) {
		this.fullColumnNames = fullColumnNames;
	}

	public void setTableAliasPrefix(boolean tableAliasPrefix) {
		this.tableAliasPrefix = tableAliasPrefix;
	}

	public void setJoin(boolean join) {
		this.join = join;
	}

	@Override
	public int size() {
		return rows.size();
	}

	@Override
	protected String fetchValue(int row) throws Exception {
		PropertyBag bag = rows.get(row);
		ColumnInfo2[] columns = getColumns();
		if (columns != null && currentColumn < columns.length) {
			ColumnInfo2 column = columns[currentColumn];
			String name = column.getName();
			String table = column.getTableAlias();
			if (StringUtils.isNullOrEmpty(table)) {
				table = column.getTable();
			}
			if ((join || fullColumnNames) && tableAliasPrefix && !StringUtils.isNullOrEmpty(table)
					&& bag.contains(table + "." + name)) {
				return bag.get(table + "." + name);
			}
			if (bag.contains(name)) {
				return bag.get(name);
			}
			String label = column.getLabel();
			return label == null ? null : bag.get(label);
		}
		if (schema != null && currentColumn < schema.getColumns().size()) {
			Column column = schema.getColumns().get(currentColumn);
			String name = column.hasAlias() ? column.getAlias() : column.getName();
			return bag.get(name);
		}
		return null;
	}

	@Override
	@SuppressWarnings("unchecked")
	void setObjectSet(Object objects) throws Exception {
		this.rows = objects == null ? new ArrayList<PropertyBag>() : (List<PropertyBag>) objects;
		setPosition(-1);
	}

	/** Moves to the row before; false before the first. */
	public boolean previous() throws Exception {
		int row = getPosition() - 1;
		return seekTo(row);
	}

	/** Goes back before the first row. */
	public void beforeFirst() throws Exception {
		seekTo(-1);
	}

	/** Adds a listener of the result (the adapter of the result passes its listener on). */
	public void setFetchDirection(WarningListener listener) {
		addListener(listener);
	}
}
