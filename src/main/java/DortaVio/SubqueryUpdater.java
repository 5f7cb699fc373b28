package DortaVio;

import java.util.List;

/**
 * Updates the subqueries of a query for the semi-join rewrite, in the query and the queries of its UNION.
 */
class SubqueryUpdater extends ChainedAction {

	public SubqueryUpdater(ChainedAction parent, List<Exception> errors) {
		super(parent, errors);
	}

	/** Runs this stage and the stages after it on the query. */
	public void update(Clause query, JoinContext context) {
		applyAll(query, context);
	}

	@Override
	public void visitResult(JoinVisitable node, JoinContext context) throws Exception {
		if (!(node instanceof Clause))
			return;
		Clause query = (Clause) node;
		if (query.getUnion() != null)
			applyAll(query.getUnion(), context);
	}
}
