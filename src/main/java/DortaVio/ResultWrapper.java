package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The rows a table's script gives, read as a result: a subclass knows how many rows there are and
 * the text of a value (of the current column) in a row; this class moves over the rows, converts
 * the values, and keeps the result's columns, affected row count, column aliases and page token.
 */
public abstract class ResultWrapper implements ResultSetWrapper {
	protected final DateRangeContext context;
	protected final JoinVisitable schema;
	/** The column the next {@link #fetchValue} reads. */
	protected int currentColumn;
	private int position = -1;
	private ColumnInfo2[] columns = new ColumnInfo2[0];
	private Hashtable<String, ResultColumnList> schemaMap;
	private Object metaData;
	private int affectedRows = -1;
	private Hashtable aliases = new Hashtable();
	private boolean ignoreTypeErrors;
	private PropertyBag pageInfo;
	private final List<WarningListener> listeners = new ArrayList<WarningListener>();

	protected ResultWrapper(DateRangeContext context, JoinVisitable schema) {
		this.context = context;
		this.schema = schema;
	}

	/** The number of rows. */
	public abstract int size();

	/** The text of the current column's value in a row. */
	protected abstract String fetchValue(int row) throws Exception;

	/** Gives the result another source of rows; the position goes back before the first row. */
	abstract void setObjectSet(Object objects) throws Exception;

	/** Takes the columns of the tables the result reads, by table alias. */
	public void loadObjects(Hashtable<String, ResultColumnList> schemaMap) throws Exception {
		this.schemaMap = schemaMap;
	}

	public Hashtable<String, ResultColumnList> getSchemaMap() {
		return this.schemaMap;
	}

	public void setColumns(ColumnInfo2[] columns) {
		this.columns = columns == null ? new ColumnInfo2[0] : columns;
	}

	public void setMetaData(Object metaData) {
		this.metaData = metaData;
	}

	public Object getMetaData() {
		return this.metaData;
	}

	public void setAffectedRows(int count) {
		this.affectedRows = count;
	}

	public void setAliases(Hashtable aliases) {
		this.aliases = aliases == null ? new Hashtable() : aliases;
	}

	public Hashtable getAliases() {
		return this.aliases;
	}

	/** "true" to give null for values that do not convert to their column's type. */
	public void setIgnoreTypeErrors(String value) {
		this.ignoreTypeErrors = StringUtils.toBoolean(value, false);
	}

	/** The page the rows came from (its next-page token). */
	public void setPageInfo(PropertyBag pageInfo) {
		this.pageInfo = pageInfo;
	}

	public PropertyBag getPageInfo() {
		return this.pageInfo;
	}

	protected void setPosition(int position) {
		this.position = position;
	}

	protected int getPosition() {
		return this.position;
	}

	/** The attributes of a column, as name/value pairs. */
	public static List<String> copyAttributes(ColumnInfo2 column) {
		return column.getExtraInfo();
	}

	/** Copies of columns at the same positions. */
	public static ColumnInfo2[] copyColumns(ColumnInfo[] columns) {
		ColumnInfo2[] result = new ColumnInfo2[columns.length];
		for (int i = 0; i < columns.length; i++) {
			result[i] = new ColumnInfo2(i, (ColumnInfo2) columns[i]);
		}
		return result;
	}

	@Override
	public boolean next() throws Exception {
		if (this.position < size()) {
			this.position++;
		}
		return this.position < size();
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return this.position >= size();
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		this.position = Math.max(-1, Math.min(row, size()));
		return this.position >= 0 && this.position < size();
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return this.columns;
	}

	@Override
	public int getColumnCount() {
		return this.columns.length;
	}

	@Override
	public int getRowCount() throws Exception {
		return size();
	}

	@Override
	public int getUpdateCount() throws Exception {
		return this.affectedRows;
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		if (this.position < 0 || this.position >= size()) {
			throw new SqlException("ResultSetException", "The cursor is not on a row.");
		}
		this.currentColumn = columnIndex;
		return fetchValue(this.position);
	}

	/** The value parsed as the type asked for; with ignored type errors, a value that does not parse is null. */
	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		Object value = getObject(columnIndex);
		if (!(value instanceof String) || resultType == java.sql.Types.VARCHAR) {
			return value;
		}
		try {
			return ValueConverter.DEFAULT.parse((String) value, resultType, 0);
		} catch (SqlException e) {
			if (this.ignoreTypeErrors) {
				return null;
			}
			throw e;
		}
	}

	@Override
	public void addListener(WarningListener listener) {
		this.listeners.add(listener);
	}

	/** Tells the listeners of a result of the query (a page, an update count). */
	protected void notifyResult(Object data) throws Exception {
		for (WarningListener listener : this.listeners) {
			listener.onResult(data);
		}
	}

	@Override
	public void close() throws Exception {
		this.position = size();
	}
}
