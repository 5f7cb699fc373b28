package DortaVio;

import java.util.List;

/**
 * The last stage of a rewrite rule: it applies the rule's kind of rewrite
 * to the queries of a UNION as to the first one.
 */
class UnionUpdater extends ChainedAction {

	private final JoinType2 kind;

	public UnionUpdater(JoinType2 kind, ChainedAction parent, List<Exception> errors) {
		super(parent, errors);
		this.kind = kind;
	}

	public JoinType2 getKind() {
		return kind;
	}

	@Override
	public void visitResult(JoinVisitable node, JoinContext context) throws Exception {
		if (node instanceof Clause && ((Clause) node).getUnion() != null)
			visitResult(((Clause) node).getUnion(), context);
	}
}
