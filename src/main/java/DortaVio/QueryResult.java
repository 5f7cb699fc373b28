package DortaVio;

/**
 * What an executor gives back for a query: the rows (a reader or the rows made into a payload),
 * with, when the query ran on a database of the remoting server, the database and the columns
 * described for the client.
 */
public class QueryResult {
	/** The rows of the result. */
	public final Object payload;
	private final Object info;
	private final String database;
	private final ColumnMetadata[] columns;

	/**
	 * @param payload the rows
	 * @param info what the executor adds about them (a message, an update count), or null
	 */
	public QueryResult(Object payload, Object info) {
		this.payload = payload;
		this.info = info;
		this.database = null;
		this.columns = null;
	}

	public QueryResult(String database, ColumnMetadata[] columns, ResultSetWrapper reader) {
		this.payload = reader;
		this.info = null;
		this.database = database;
		this.columns = columns;
	}

	/** A result of one row (a variable or a function read by the server itself). */
	public QueryResult(String database, ColumnMetadata[] columns, PropertyBag row) {
		this.payload = row;
		this.info = null;
		this.database = database;
		this.columns = columns;
	}

	/** A result without rows. */
	public QueryResult(String database, ColumnMetadata[] columns) {
		this.payload = null;
		this.info = null;
		this.database = database;
		this.columns = columns;
	}

	public Object getPayload() {
		return this.payload;
	}

	public Object getInfo() {
		return this.info;
	}

	public String getDatabase() {
		return this.database;
	}

	public ColumnMetadata[] getColumns() {
		return this.columns;
	}

	/** The rows as a reader, when they are one. */
	public ResultSetWrapper getReader() {
		return this.payload instanceof ResultSetWrapper ? (ResultSetWrapper) this.payload : null;
	}
}
