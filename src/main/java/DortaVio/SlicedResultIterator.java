package DortaVio;

import java.util.List;

/**
 * The rows of the slices of a pushed query, one slice after the other.
 * Each slice runs on the data source of the planner when the previous one
 * is read to its end.
 */
public class SlicedResultIterator implements ResultSetWrapper {

	private final List<Clause> parts;
	private final MetadataReader executor;
	private final QueryPlanner planner;
	private final ParameterList parameters;
	private final int status;
	private final PushdownContext pushdown;
	private final boolean proxyBuild;
	private int partIndex = -1;
	private ResultSetWrapper current;
	private ColumnInfo2[] columns;
	private WarningListener listener;
	private int rowCount = 0;

	public SlicedResultIterator(List<Clause> parts, MetadataReader executor, QueryPlanner planner,
			ParameterList parameters, int status, PushdownContext pushdown, boolean proxyBuild) {
		this.parts = parts;
		this.executor = executor;
		this.planner = planner;
		this.parameters = parameters;
		this.status = status;
		this.pushdown = pushdown;
		this.proxyBuild = proxyBuild;
	}

	/** Runs the first slice. */
	public void open() throws Exception {
		partIndex = -1;
		rowCount = 0;
		openNext();
		if (current != null)
			columns = current.getColumns();
	}

	private boolean openNext() throws Exception {
		if (current != null) {
			current.close();
			current = null;
		}
		if (partIndex + 1 >= parts.size())
			return false;
		partIndex++;
		MetadataReader source = planner.getConnection().getExecutor();
		QueryRequest request = source.createRequest(new QueryStatement(new ParsedStatement(parts.get(partIndex)), 1));
		current = source.executeQuery(request, null, status);
		if (current != null && listener != null)
			current.addListener(listener);
		return current != null;
	}

	@Override
	public boolean next() throws Exception {
		while (current != null) {
			if (current.next()) {
				rowCount++;
				return true;
			}
			if (!openNext())
				return false;
		}
		return false;
	}

	@Override
	public boolean isAfterLast() throws Exception {
		return current == null;
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception {
		return columns != null ? columns : new ColumnInfo2[0];
	}

	@Override
	public void close() throws Exception {
		if (current != null)
			current.close();
		current = null;
		partIndex = parts.size();
	}

	@Override
	public int getRowCount() throws Exception {
		return rowCount;
	}

	@Override
	public boolean seekTo(int row) throws Exception {
		return false;
	}

	@Override
	public int getColumnCount() {
		return columns == null ? 0 : columns.length;
	}

	@Override
	public Object getObject(int columnIndex) throws Exception {
		if (current == null)
			throw new SqlException("ResultSetException", "No current row.");
		return current.getObject(columnIndex);
	}

	@Override
	public Object getValue(int columnIndex, int resultType) throws Exception {
		if (current == null)
			throw new SqlException("ResultSetException", "No current row.");
		return current.getValue(columnIndex, resultType);
	}

	@Override
	public void addListener(WarningListener listener) {
		this.listener = listener;
		if (current != null)
			current.addListener(listener);
	}
}
