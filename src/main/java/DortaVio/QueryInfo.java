package DortaVio;

/**
 * A CACHE statement: the query whose rows are cached (a SELECT, or GETDELETED for the rows
 * deleted at the source), the cache table, and the transaction and rename forms of the
 * statement with their options.
 */
public class QueryInfo extends JoinVisitable {
	private JoinVisitable from;
	private String transactionId;
	private String newName;
	private boolean rename;
	private boolean autonomous;
	private boolean beginTransaction;
	private boolean commitTransaction;
	private boolean rollbackTransaction;
	private boolean noQuery;
	private boolean staticCache;
	private boolean forceRefresh;
	private boolean retain;

	public QueryInfo(DialectSupport dialect) {
		super(dialect);
		this.type = StatementType.CACHE;
	}

	/** The query whose rows are cached, or null. */
	public JoinVisitable getFrom() {
		return from;
	}

	public void setFrom(JoinVisitable from) {
		this.from = from;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	/** The new name of the cache table of a rename. */
	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = newName;
		this.rename = newName != null;
	}

	public boolean isRename() {
		return rename;
	}

	/** Whether the statement runs outside of any transaction (BEGIN, COMMIT, ROLLBACK). */
	public boolean isAutonomous() {
		return autonomous;
	}

	public void setAutonomous(boolean autonomous) {
		this.autonomous = autonomous;
	}

	public boolean isBeginTransaction() {
		return beginTransaction;
	}

	public boolean isCommitTransaction() {
		return commitTransaction;
	}

	public boolean isRollbackTransaction() {
		return rollbackTransaction;
	}

	/**
	 * Makes the statement a transaction statement.
	 * @param verb BEGIN, COMMIT or ROLLBACK
	 */
	public void setTransaction(String verb, String transactionId) {
		this.transactionId = transactionId;
		this.autonomous = true;
		this.beginTransaction = "BEGIN".equalsIgnoreCase(verb);
		this.commitTransaction = "COMMIT".equalsIgnoreCase(verb);
		this.rollbackTransaction = "ROLLBACK".equalsIgnoreCase(verb);
	}

	/** Whether only the schema of the table is cached (CACHE SCHEMA ONLY). */
	public boolean isNoQuery() {
		return noQuery;
	}

	public void setNoQuery(boolean noQuery) {
		this.noQuery = noQuery;
	}

	/** Whether the cache table is not altered to the columns of the source. */
	public boolean isStatic() {
		return staticCache;
	}

	public void setStatic(boolean staticCache) {
		this.staticCache = staticCache;
	}

	/** Whether the cache table is dropped and created again. */
	public boolean isForceRefresh() {
		return forceRefresh;
	}

	public void setForceRefresh(boolean forceRefresh) {
		this.forceRefresh = forceRefresh;
	}

	/** Whether the rows of the table are kept (truncated otherwise). */
	public boolean isRetain() {
		return retain;
	}

	public void setRetain(boolean retain) {
		this.retain = retain;
	}

	@Override
	protected void copyFrom(JoinVisitable other) {
		super.copyFrom(other);
		QueryInfo o = (QueryInfo) other;
		from = o.from == null ? null : (JoinVisitable) o.from.clone();
		transactionId = o.transactionId;
		newName = o.newName;
		rename = o.rename;
		autonomous = o.autonomous;
		beginTransaction = o.beginTransaction;
		commitTransaction = o.commitTransaction;
		rollbackTransaction = o.rollbackTransaction;
		noQuery = o.noQuery;
		staticCache = o.staticCache;
		forceRefresh = o.forceRefresh;
		retain = o.retain;
	}

	@Override
	public String toString() {
		if (beginTransaction || commitTransaction || rollbackTransaction) {
			return (beginTransaction ? "BEGIN" : commitTransaction ? "COMMIT" : "ROLLBACK") + " CACHE TRANSACTION '"
					+ transactionId.replace("'", "''") + "'";
		}
		StringBuilder sb = new StringBuilder("CACHE ");
		if (getTable() != null) {
			sb.append(tableSql(getTable())).append(' ');
		}
		if (rename) {
			return sb.append("RENAME TO ").append(Column.quote(newName)).toString();
		}
		if (noQuery) {
			sb.append("SCHEMA ONLY ");
		}
		return sb.append(from == null ? "" : from.toString()).toString().trim();
	}
}
