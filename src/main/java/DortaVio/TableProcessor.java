package DortaVio;

/**
 * A step that a table's rows pass through as a script reads them: it is told when the table
 * starts and ends and sees each row before and after the row is emitted. A processor that
 * changes rows works on every row; one that only looks at them may stop early. The hooks do
 * nothing unless a processor needs them.
 */
public abstract class TableProcessor {
	private final boolean changesRows;
	private final boolean enabled;

	protected TableProcessor() {
		this(false, true);
	}

	/**
	 * @param changesRows whether the processor changes or drops rows (it then sees every row)
	 * @param enabled whether the processor is active from the start
	 */
	protected TableProcessor(boolean changesRows, boolean enabled) {
		this.changesRows = changesRows;
		this.enabled = enabled;
	}

	public boolean changesRows() {
		return this.changesRows;
	}

	// state

	public boolean isActive() {
		return this.enabled;
	}

	/** Whether the processor still has rows to look at. */
	public boolean hasMoreRows() {
		return this.enabled;
	}

	public boolean needsMoreRows() {
		return hasMoreRows();
	}

	public boolean isRowsDone() {
		return !hasMoreRows();
	}

	public boolean isFinished() {
		return !hasMoreRows();
	}

	/** Whether the current row is a header row rather than data. */
	public boolean isHeader() {
		return false;
	}

	/** Whether the current row is to be left out. */
	public boolean shouldSkip() {
		return false;
	}

	public boolean isEmptyHidden() {
		return shouldSkip();
	}

	// start of the table

	public void initialize(RowContext context) throws SqlException {
	}

	public void initialize(QueryContext2 context) throws SqlException {
	}

	public void init(QueryContext2 context) throws SqlException {
	}

	public void begin(QueryContext2 context) throws SqlException {
	}

	public void loadProperties(QueryContext2 context) throws SqlException {
	}

	public void loadTableNames(QueryContext2 context) throws SqlException {
	}

	public void loadCurrencyColumns(QueryContext2 context) throws SqlException {
	}

	public void pushDummyColumns(QueryContext2 context) throws SqlException {
	}

	// each row

	public void processRow(PropertyBag row) throws SqlException {
	}

	public void processRecord(PropertyBag row) throws SqlException {
	}

	public void scanRow(PropertyBag row) throws SqlException {
	}

	public void countRow(PropertyBag row) throws SqlException {
	}

	public void buildHeaderMap(PropertyBag row) throws SqlException {
	}

	public void formatCurrency(PropertyBag row) throws SqlException {
	}

	public void fillRow(ResultRow row) throws SqlException {
	}

	public void checkRow(ResultRow row) throws SqlException {
	}

	/** After a row was emitted. */
	public void onRowEnd(ResultRow row) throws SqlException {
	}

	public void recordProcessed(PropertyBag row) throws SqlException {
	}

	// end of the table

	public void end(QueryContext2 context) throws SqlException {
	}

	public void finish(QueryContext2 context) throws SqlException {
	}
}
