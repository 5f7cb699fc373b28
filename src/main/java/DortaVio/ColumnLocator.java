package DortaVio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The columns of a result, found by name (without case, optionally within a table) or by
 * position; the list can be changed as a schema is compared with another.
 */
public class ColumnLocator {
	private final List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();

	public ColumnLocator() {
	}

	public ColumnLocator(ColumnInfo2[] columns) {
		if (columns != null) {
			this.columns.addAll(Arrays.asList(columns));
		}
	}

	public ColumnLocator(ColumnInfo[] columns) {
		if (columns != null) {
			for (ColumnInfo column : columns) {
				this.columns.add((ColumnInfo2) column);
			}
		}
	}

	public int getColumnCount() {
		return this.columns.size();
	}

	public boolean isEmpty() {
		return this.columns.isEmpty();
	}

	public ColumnInfo2 getColumn(int index) {
		return this.columns.get(index);
	}

	public String getColumnName(int index) {
		return this.columns.get(index).getName();
	}

	public boolean isFixedLength(int index) {
		return this.columns.get(index).isFixedLength();
	}

	/**
	 * The position of the column of a name, matched without case; when a table is given, only its
	 * columns (by table name or alias) are looked at. -1 when there is none.
	 */
	public int indexOfColumnName(String name, String table) {
		for (int i = 0; i < this.columns.size(); i++) {
			ColumnInfo2 column = this.columns.get(i);
			if (!StringUtils.equalsIgnoreCase(column.getName(), name)) {
				continue;
			}
			if (table == null || StringUtils.equalsIgnoreCase(column.getTableName(), table)
					|| StringUtils.equalsIgnoreCase(column.getTableAlias(), table)) {
				return i;
			}
		}
		return -1;
	}

	public int findColumn(String name, String table) {
		return indexOfColumnName(name, table);
	}

	public boolean hasColumn(String name) {
		return indexOfColumnName(name, null) >= 0;
	}

	/** The column of a name, or null. */
	public ColumnInfo2 getColumn(String name) {
		int index = indexOfColumnName(name, null);
		return index < 0 ? null : this.columns.get(index);
	}

	/** The position of a column with the same name as the given one, or -1. */
	public int indexOfColumn(ColumnInfo2 column) {
		return indexOfColumnName(column.getName(), null);
	}

	public void addColumn(ColumnInfo2 column) {
		this.columns.add(column);
	}

	public void setColumn(int index, ColumnInfo2 column) {
		this.columns.set(index, column);
	}

	/** Removes the column with the same name as the given one. */
	public void removeColumn(ColumnInfo2 column) {
		int index = indexOfColumn(column);
		if (index >= 0) {
			this.columns.remove(index);
		}
	}

	public ColumnInfo2[] toArray() {
		return this.columns.toArray(new ColumnInfo2[this.columns.size()]);
	}
}
