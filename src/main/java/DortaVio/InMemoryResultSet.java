package DortaVio;

import java.sql.Types;
import java.util.Hashtable;
import java.util.List;

/**
 * A result made in memory: the rows are property bags, read by the names
 * of the select columns; the columns take the metadata of the tables they
 * name when it is given.
 */
public class InMemoryResultSet implements ResultSetWrapper {

	private final Connection2 connection;
	private final JoinVisitable select;
	private final List rows;
	private Hashtable<String, ResultColumnList> tableColumns = new Hashtable<String, ResultColumnList>();
	private ColumnInfo2[] columns;
	private int position = -1;
	private WarningListener listener;

	public InMemoryResultSet(Connection2 connection, JoinVisitable select, List rows) {
		this.connection = connection;
		this.select = select;
		this.rows = rows;
	}

	/** A result whose columns are given: the rows of a table made in memory, read by column name. */
	public InMemoryResultSet(JoinVisitable select, List rows, ColumnInfo2[] columns) {
		this(null, select, rows);
		this.columns = columns;
	}

	/** The column metadata of the tables, by table name. */
	public void setTableColumns(Hashtable<String, ResultColumnList> tableColumns) {
		this.tableColumns = tableColumns == null ? new Hashtable<String, ResultColumnList>() : tableColumns;
		this.columns = null;
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		if (columns != null)
			return columns;
		ColumnList<Column> items = select.getColumns();
		columns = new ColumnInfo2[items.size()];
		for (int i = 0; i < columns.length; i++) {
			Column c = items.get(i);
			String table = c.getTable() != null ? c.getTable().getName() : select.getTableName();
			ColumnInfo2 info = null;
			ResultColumnList list = table == null ? null : tableColumns.get(table);
			if (list != null) {
				try {
					info = list.getColumn(c.getColumnName());
				} catch (SqlException e) {
					info = null;
				}
			}
			if (info == null)
				info = new ColumnMeta(i, "", "", table == null ? "" : table, "", c.getColumnName(), c.getAlias(),
						Types.VARCHAR, 0, 2000, 0, 0, false, false, false, true, true, false, false, null, null, null);
			columns[i] = info;
		}
		return columns;
	}

	@Override
	public boolean next() throws Exception {
		if (position < rows.size())
			position++;
		return position < rows.size();
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return position >= rows.size();
	}

	@Override
	public void close() throws Exception {
		position = rows.size();
	}

	@Override
	public int getRowCount() throws Exception {
		return rows.size();
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		if (row < -1 || row >= rows.size())
			return false;
		position = row;
		return true;
	}

	@Override
	public int getColumnCount() {
		return columns != null ? columns.length : select.getColumns().size();
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		if (position < 0 || position >= rows.size())
			throw new SqlException("ResultSetException", "No current row.");
		Object row = rows.get(position);
		String name = getColumns()[columnIndex].getColumnName();
		return row instanceof ResultRow ? ((ResultRow) row).get(name) : null;
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		Object v = getObject(columnIndex);
		if (v == null || resultType == -99 || resultType == Types.VARCHAR)
			return v;
		return BaseCursor.DEFAULT_CONVERTER.convert(v.toString(), resultType, -1);
	}

	@Override
	public void addListener(WarningListener listener) {
		this.listener = listener;
	}
}
