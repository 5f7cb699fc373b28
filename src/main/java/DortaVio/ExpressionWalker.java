package DortaVio;

/**
 * Applies a node rewriter to an expression and to the arguments of the
 * function calls in it.
 */
public final class ExpressionWalker {

	private ExpressionWalker() {
	}

	/** The node rewritten (the node itself when nothing changed). */
	public static AbstractSignatureNode walk(AbstractSignatureNode node, AbstractSignatureNode parent,
			NodeRewriter rewriter) {
		if (node == null)
			return null;
		if (rewriter.isConcatTree(node, parent))
			return rewriter.rewrite(node, parent);
		if (node instanceof ColumnSpec2) {
			ColumnSpec2 f = (ColumnSpec2) node;
			ColumnList<AbstractSignatureNode> args = f.getArguments();
			if (args == null)
				return node;
			ColumnList<AbstractSignatureNode> newArgs = new ColumnList<AbstractSignatureNode>();
			boolean changed = false;
			for (AbstractSignatureNode a : args) {
				AbstractSignatureNode n = walk(a, node, rewriter);
				changed |= n != a;
				newArgs.add(n);
			}
			return changed ? new ColumnSpec2(f.getName(), f.hasAlias() ? f.getAlias() : null, newArgs) : node;
		}
		return node;
	}
}
