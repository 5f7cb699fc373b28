package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Splits a statement between its data source and the engine, following the
 * push-down analysis: what the source runs is sent to it, and the clauses
 * it cannot run are evaluated by the engine over the rows it returns.
 */
public class Decomposer implements ColumnSelection {

	private final JoinVisitable statement;
	private final DateRangeContext connection;
	private final PageConfig config;
	private final List<Object> unsupported = new ArrayList<Object>();
	private ClauseType clauseType = ClauseType.None;
	private boolean full;
	private boolean analyzed;

	public Decomposer(JoinVisitable statement, DateRangeContext connection, PageConfig config) {
		this.statement = statement;
		this.connection = connection;
		this.config = config == null ? PageConfig.DEFAULT : config;
	}

	public JoinVisitable getStatement() {
		return statement;
	}

	public PageConfig getConfig() {
		return config;
	}

	/**
	 * Takes in the result of the analysis.
	 *
	 * @param full true when the engine evaluates the whole query over the
	 *            plain rows of the tables; false when the source runs part of it.
	 */
	public void decompose(ClauseVisitor visitor, boolean full) {
		this.full = full;
		// an analysis that is not Complete leaves a part of the query to the engine
		this.analyzed = visitor != null;
		unsupported.clear();
		clauseType = full ? ClauseType.Full : ClauseType.None;
		if (visitor == null)
			return;
		if (visitor.getItems() != null)
			unsupported.addAll(visitor.getItems());
		if (!full) {
			Hashtable<ClauseType, List<Object>> clauses = visitor.getClauses();
			if (clauses != null) {
				for (Map.Entry<ClauseType, List<Object>> e : clauses.entrySet()) {
					if (e.getValue() != null && !e.getValue().isEmpty()
							&& (clauseType == ClauseType.None || e.getKey().ordinal() < clauseType.ordinal()))
						clauseType = e.getKey();
				}
			}
		}
	}

	/** True when the engine evaluates the whole query. */
	public boolean isFull() {
		return full;
	}

	/** The parts of the query the source cannot run. */
	public List<Object> getUnsupported() {
		return unsupported;
	}

	@Override
	public ClauseType getClauseType() {
		return clauseType;
	}

	/**
	 * Runs the query on the source when nothing is left for the engine; returns
	 * null when the engine must evaluate part of it (the analysis found a part
	 * the source does not run, or the engine runs the whole query).
	 */
	public ResultSetWrapper execute(QueryRequest query, ColumnList2 params, int cursorType, ExecutionModel model,
			DateRangeContext context) throws Exception {
		if (analyzed || clauseType != ClauseType.None || !unsupported.isEmpty())
			return null;
		// the reader behind the planner: the connection's executor is the planner itself
		MetadataReader source = model != null ? model.getExecutor() : (context != null ? context : connection).getExecutor();
		return source.executeQuery(query, params, cursorType);
	}
}
