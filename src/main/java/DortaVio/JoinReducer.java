package DortaVio;

import java.util.List;

/**
 * Reduces a query before its IN subqueries are rewritten: the queries of its UNION are reduced too.
 */
class JoinReducer extends ChainedAction {

	public JoinReducer(ChainedAction parent, List<Exception> errors) {
		super(parent, errors);
	}

	/** Runs this stage and the stages after it on the query. */
	public void reduce(Clause query, JoinContext context) {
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
