package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The analysis of a query whose answer is fixed: the status given (None: the source runs no part of
 * the query), with no items, properties or clauses.
 */
public class FixedClauseVisitor implements ClauseVisitor {
	private final ClauseStatus status;
	private final QueryStatement statement;

	public FixedClauseVisitor(ClauseStatus status) {
		this(status, null);
	}

	public FixedClauseVisitor(ClauseStatus status, QueryStatement statement) {
		this.status = status;
		this.statement = statement;
	}

	@Override
	public ClauseStatus getStatus() {
		return status;
	}

	@Override
	public QueryStatement getStatement() {
		return statement;
	}

	@Override
	public List<Object> getItems() {
		return new ArrayList<Object>();
	}

	@Override
	public Hashtable<Object, Object> getProperties() {
		return new Hashtable<Object, Object>();
	}

	@Override
	public Hashtable<ClauseType, List<Object>> getClauses() {
		return new Hashtable<ClauseType, List<Object>>();
	}
}
