package DortaVio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the select-list aliases used in GROUP BY (or ORDER BY) with the
 * expressions they name.
 */
class AliasRewriter extends ChainedAction {

	private final ClauseType clause;

	public AliasRewriter(ChainedAction parent, List<Exception> errors, ClauseType clause) {
		super(parent, errors);
		this.clause = clause;
	}

	/** Rewrites the query and the queries of its UNION. */
	public void rewrite(JoinVisitable node, JoinContext context) {
		applyAll(node, context);
	}

	@Override
	public void visitResult(JoinVisitable node, JoinContext context) throws Exception {
		if (!(node instanceof Clause))
			return;
		Clause query = (Clause) node;
		Map<String, AbstractSignatureNode> aliases = new HashMap<String, AbstractSignatureNode>();
		for (Column c : query.getColumns()) {
			if (c.hasAlias() && c.getExpression() != c)
				aliases.put(c.getAlias().toLowerCase(), c.getExpression());
		}
		if (!aliases.isEmpty()) {
			if (clause == ClauseType.OrderBy) {
				ColumnList<OrderItem> items = query.getOrderBy();
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						AbstractSignatureNode e = replacement(items.get(i).getExpression(), aliases);
						if (e != null)
							items.set(i, new OrderItem(e, items.get(i).isDescending()));
					}
				}
			} else {
				ColumnList<AbstractSignatureNode> items = query.getGroupBy();
				if (items != null) {
					for (int i = 0; i < items.size(); i++) {
						AbstractSignatureNode e = replacement(items.get(i), aliases);
						if (e != null)
							items.set(i, e);
					}
				}
			}
		}
		if (query.getUnion() != null)
			visitResult(query.getUnion(), context);
	}

	/** The expression an unqualified column names by its alias, or null. */
	private static AbstractSignatureNode replacement(AbstractSignatureNode item,
			Map<String, AbstractSignatureNode> aliases) {
		if (!(item instanceof ColumnRef))
			return null;
		ColumnRef ref = (ColumnRef) item;
		if (ref.getTable() != null || ref.getName() == null)
			return null;
		AbstractSignatureNode e = aliases.get(ref.getName().toLowerCase());
		return e == null ? null : (AbstractSignatureNode) e.clone();
	}
}
