/*
 * Cursor over the rows produced by running a parsed statement in two passes. In the first pass,
 * open builds a reader handler that collects a pushdown context, then configures its filters,
 * parameters and column features. The second pass runs the statement again through a cursor
 * handler, whose context becomes the row source. next walks the rows buffered in that context and
 * asks it to fetch more when they run out, and getValue converts each cell to the requested SQL
 * type through text formatting.
 */
package DortaVio;

import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ResultCursor2 implements ResultSetWrapper {
	private ProcessingContext statement;

	private ConnectionContext connection;

	private QueryPlanner logger;

	/**
	 * Position within the currently buffered rows, not an absolute row number; -1 is before the
	 * first row.
	 */
	private int rowIndex = 0;

	/**
	 * Tells the next fetch whether it is the first since open or rewind.
	 */
	private boolean firstFetch = true;

	private String datePattern;

	public static int noRowIndex = -1;

	ResultCursor2(ConnectionContext connection, QueryPlanner logger)
			throws Exception
	{
		super();
		this.connection = connection;
		this.logger = logger;
	}

	private PhaseHandler createReader()
	{
		return new PhaseHandler(this.connection);
	}

	private CursorHandler createCursorImpl(
			PushdownContext descriptor, boolean isQuery
			) throws Exception
	{
		return isQuery ? new QueryCursorHandler(
				this.connection, this.logger, descriptor)
				: new CursorHandler(this.connection, this.logger,
						descriptor);
	}

	private UpdateExecutor createUpdate
			(
					Clause select, StatementContext statementHandler
					)
	{
		return new UpdateExecutor
				(
						this.connection, this.logger, (
								QueryBuilder
								)select, null, statementHandler
						);
	}

	private SelectExecutor createSelect
			(
					Clause select, StatementContext statementHandler
					)
	{
		return new SelectExecutor(
				this.connection, this.logger, (
						QueryExpression
						)select, null, statementHandler
				);
	}

	/**
	 * Returns null when nothing is open; otherwise reads the row at rowIndex, so next must have
	 * positioned the cursor first.
	 */
	private Object fetchValue( int columnIndex )
			throws Exception
	{
		if (this.statement == null)
			return null;

		return ((RowBuilder) this.statement.getRows()
				.get(this.rowIndex)).getCell(columnIndex).getValue();
	}

	/**
	 * Uses the medium date pattern (style 2) of the formatter's locale, falling back to
	 * Locale.ROOT, and caches it for later DATE conversions.
	 */
	private String datePatternText()
	{
		if (this.datePattern != null)
			return this.datePattern;

		this.datePattern = ((SimpleDateFormat) DateFormat
				.getDateInstance(2, QueryContext.formatter(true).getLocale() != null
						? QueryContext.formatter(true).getLocale() : java.util.Locale.ROOT))
				.toPattern();

		return this.datePattern;
	}

	private void prepare() throws Exception
	{

	}

	private void release() throws Exception
	{
		if (this.statement != null)
			this.statement.close(true);

		// Afterwards next returns false until the cursor is opened again.
		this.statement = null;
	}

	void open(
			QueryRequest query, ColumnList2 ranges, int paging,
			ColumnSelection columnFilter, FilterSpec fsses, TableRef2 groupKeyColumns
			) throws Exception
	{
		try
		{
			// The cursor is positioned before the first row only after execution succeeds.
			this.statement = executeQuery
					(
							query, ranges, paging, columnFilter,
							fsses, groupKeyColumns
							);

			rewind();
		} catch (Exception e)
		{
			throw e;
		}
	}

	protected ProcessingContext executeQuery
			(
					QueryRequest query, ColumnList2 ranges, int paging,
					ColumnSelection columnFilter, FilterSpec fsses, TableRef2 groupKeyColumns
					) throws Exception
	{
		ProcessingContext cursor = null;
		prepare();

		PhaseHandler statementHandler = createReader();

		Clause select = query.getStatement().getParsed().getSelect();
		// Requires the connection to be a DateRangeContext; the SELECT's tables are passed only
		// when a statement was parsed.
		QueryContext context = new EvalContext(((DateRangeContext) this.connection).getConnection(), select == null ? null : select.getTables(), null, null);

		ExecutableStatement<ConnectionContext> statement = createStatement
				(
						select, context
						);

		// The first pass fills the reader's pushdown context, which must be configured before the
		// second pass reads it.
		statement.process( statementHandler );

		statementHandler.getPushdownContext()
				.configure( context, fsses );

		statementHandler.setParameters( ranges );
		statementHandler.getPushdownContext().setFeatures( columnFilter );

		CursorHandler writerHandler = createCursorImpl
				(
						statementHandler.getPushdownContext(), select instanceof QueryExpression
						);

		statement.process( writerHandler );
		cursor = writerHandler.getContext();
		return cursor;
	}

	private ExecutableStatement<ConnectionContext> createStatement
			(
					Clause select, StatementContext context
					)
	{
		// Anything that is not a QueryExpression, including a null select, runs as an update.
		return (select instanceof QueryExpression)
				? createSelect( select, context )
						: createUpdate( select, context );
	}

	private boolean rewind()
	{
		if (this.statement == null)
			return false;

		this.rowIndex = ResultCursor2.noRowIndex;
		this.firstFetch = true;
		return true;
	}

	private int rowCount()
	{
		QueryIterator result = (this.statement == null) ? null : this.statement
				.getIterator();
		return (result == null) ? 0 : result.getRows().size();
	}

	private boolean advance() throws Exception
	{
		// A freshly fetched batch starts at its first row, index 0.
		this.rowIndex = ResultCursor2.noRowIndex + 1;
		boolean firstTime = this.firstFetch;
		this.firstFetch = false;
		return this.statement.advance(firstTime);
	}

	@Override
	public boolean next() throws Exception
	{
		if (QueryContext.isTraceEnabled())
		{
			int totalRows = this.rowCount();
			QueryContext.trace("ExecRS.Cursor: " + (this.rowIndex + 1)
					+ " of " + totalRows);
		}

		if (this.statement == null)
			return false;

		int size = this.statement.getRows().size();
		this.rowIndex++;
		// Example: with 3 buffered rows and rowIndex 2, the increment gives 3, so advance fetches
		// the next batch and the index restarts at 0.
		return (this.rowIndex < size) ? true : this.advance();
	}

	@Override
	public boolean isAfterLast() throws Exception
	{
		return false;
	}

	@Override
	public ColumnInfo2[] getColumns() throws Exception
	{
		return this.statement.getColumns();
	}

	@Override
	public void close() throws Exception
	{
		this.release();
	}

	@Override
	public int getRowCount() throws Exception
	{
		return -1;
	}

	@Override
	public boolean seekTo( int i ) throws Exception
	{
		// Only a move back to before the first row is supported; any other target returns false.
		if (i == ResultCursor2.noRowIndex)
			return this.rewind();

		return false;
	}

	@Override
	public int getColumnCount()
	{
		return this.statement.getColumnCount();
	}

	@Override
	public Object getObject( int columnIndex )
			throws Exception
	{
		int ty = this.getColumns()[columnIndex].getDataType();
		return this.getValue(columnIndex, ty);
	}

	@Override
	public Object getValue( int columnIndex, int resultType )
			throws Exception
	{
		Object value = this.fetchValue(columnIndex);

		if (value == null)
			return value;

		// Date values are wrapped in a LobValue so their type can be adjusted to the column's
		// type.
		boolean lobVal = value instanceof Date;

		if (lobVal)
			value = new LobValue( (Date) value );

		// -99: return the raw value without conversion
		if (resultType == -99)
		{
			if (lobVal)
				QueryContext.adjustType(
						(LobValue) value, this.getColumns()[columnIndex].getDataType()
						);

			return value;
		}

		ColumnInfo2[] ri = this.getColumns();
		int columnDS$$$Type = ri[columnIndex].getDataType();

		if (lobVal)
			QueryContext.adjustType(
					(LobValue) value, columnDS$$$Type
					);

		// When the requested type matches the column's type, no conversion happens.
		if (resultType == columnDS$$$Type)
			return value;

		String string;

		if (columnDS$$$Type == Types.TIME)
		{
			// A positive fraction selects the pattern with a fractional part; a fraction of 0
			// gives HH:mm:ss.
			int precision = ((LobValue) value).getFraction();
			string = (precision > 0)
					? ("HH:mm:ss.fff")
					: ("HH:mm:ss");

			string = QueryContext.formatter(true).format(value, string);
		}
		else if (columnDS$$$Type == Types.DATE)
		{
			string = QueryContext.formatter(true).format(value, this.datePatternText());
		}
		else
		{
			string = QueryContext.formatter(true).format(value);
		}

		// Other types go through text: VARCHAR gets the formatted string, and any other type is
		// converted back from it using the column's precision.
		if (resultType == Types.VARCHAR)
			return string;

		int precision = ri[columnIndex].getPrecision();
		return QueryContext.formatter(true).convert(
				string, resultType, precision
				);
	}

	@Override
	public void addListener( WarningListener listener )
	{
		this.statement.setListener(listener);
	}
}
