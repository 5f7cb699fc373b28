package DortaVio;

/**
 * A column and the range filters a predicate lets the planner carry over to
 * it (for a = b with b known, the filters on b apply to a as well).
 */
public class PropagationPair {

	private final QueryNode node;
	private final ConditionList filters;

	public PropagationPair(QueryNode node, ConditionList filters) {
		this.node = node;
		this.filters = filters;
	}

	/** The column the filters propagate to. */
	public QueryNode getNode() {
		return node;
	}

	/** The propagated filters. */
	public ConditionList getFilters() {
		return filters;
	}
}
