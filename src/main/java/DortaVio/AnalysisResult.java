package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The outcome of the push-down analysis of a query: how much of it the data
 * source runs, the parts it cannot run, and the mappings found on the way.
 */
public class AnalysisResult implements ClauseVisitor, ClauseResult {

	private ClauseStatus status;
	private List<Object> unsupported = new ArrayList<Object>();
	private Hashtable<Object, Object> mappings = new Hashtable<Object, Object>();
	private final Hashtable<ClauseType, List<Object>> clauses = new Hashtable<ClauseType, List<Object>>();
	private QueryStatement statement;

	public AnalysisResult(ClauseStatus status) {
		this.status = status;
	}

	/**
	 * Lowers the status: a query that is partly unsupported stays at most
	 * partial, and one that is not supported at all stays unsupported.
	 */
	public void setStatus(ClauseStatus value) {
		if (status == null || value.ordinal() < status.ordinal())
			status = value;
	}

	@Override
	public ClauseStatus getStatus() {
		return status;
	}

	public void setStatement(QueryStatement statement) {
		this.statement = statement;
	}

	@Override
	public QueryStatement getStatement() {
		return statement;
	}

	/** The parts of the query the source cannot run. */
	public List<Object> getUnsupported() {
		return unsupported;
	}

	public void setUnsupported(List<Object> items) {
		this.unsupported = items == null ? new ArrayList<Object>() : items;
	}

	@Override
	public List<Object> getItems() {
		return unsupported;
	}

	public void setMappings(Hashtable<Object, Object> mappings) {
		this.mappings = mappings == null ? new Hashtable<Object, Object>() : mappings;
	}

	public Hashtable<Object, Object> getMappings() {
		return mappings;
	}

	@Override
	public Hashtable<Object, Object> getProperties() {
		return mappings;
	}

	@Override
	public Hashtable<ClauseType, List<Object>> getClauses() {
		return clauses;
	}
}
