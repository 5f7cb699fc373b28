package DortaVio;

/**
 * What the WHERE planner found out about the values of one column: the
 * column, and the range filters that hold for it (with those it carries
 * over from equal columns).
 */
public class ValueCandidate {

	private final QueryNode node;
	private final PropagationPair pair;
	private ConditionList filters;
	private TableRef2 table;
	private int parentId = -1;

	public ValueCandidate(QueryNode node, PropagationPair pair) {
		this.node = node;
		this.pair = pair;
		this.filters = pair == null ? new ConditionList() : pair.getFilters();
	}

	private ValueCandidate(QueryNode node, PropagationPair pair, ConditionList filters) {
		this.node = node;
		this.pair = pair;
		this.filters = filters;
	}

	/** The column. */
	public QueryNode getNode() {
		return node;
	}

	public PropagationPair getPair() {
		return pair;
	}

	/** The filters that hold for the column. */
	public ConditionList getFilters() {
		return filters;
	}

	public TableRef2 getTable() {
		return table;
	}

	public int getParentId() {
		return parentId;
	}

	/**
	 * AND: the filters of both candidates hold; conflicts between them are
	 * resolved (null when the candidates contradict each other).
	 */
	public ValueCandidate mergeWith(ValueCandidate other, Value hint, TableMetaCache defs) throws Exception {
		ConditionList all = new ConditionList();
		if (filters != null)
			all.addAll(filters);
		if (other != null && other.filters != null)
			all.addAll(other.filters);
		ConditionList kept = all.filter(hint);
		if (kept == null)
			return new ValueCandidate(node, pair, new ConditionList());
		ConditionList resolved = kept.resolveConflicts(node, defs);
		return resolved == null ? null : new ValueCandidate(node, pair, resolved);
	}

	/**
	 * OR: only what both candidates agree on holds, that is the filters
	 * they have in common; nothing is known when one side is unknown.
	 */
	public ValueCandidate combineWith(ValueCandidate other, Value hint, TableMetaCache defs) throws Exception {
		if (other == null || filters == null || other.filters == null)
			return null;
		ConditionList common = new ConditionList();
		for (RangeFilter f : filters) {
			if (other.filters.contains(f))
				common.add(f);
		}
		return common.isEmpty() ? null : new ValueCandidate(node, pair, common);
	}

	/** The candidate with only the filters the optimizer level allows. */
	public ValueCandidate resolve(Value hint) {
		if (filters == null)
			return this;
		ConditionList kept = filters.filter(hint);
		return kept == null ? null : new ValueCandidate(node, pair, kept);
	}

	/** Attaches the candidate to the table it is read for. */
	public void attach(TableRef2 table, int parentId) {
		this.table = table;
		this.parentId = parentId;
	}
}
