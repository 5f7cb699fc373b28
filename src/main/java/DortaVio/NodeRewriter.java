package DortaVio;

/**
 * Rewrites expression trees of one kind (for example nested CONCAT
 * operators) into another form.
 */
public interface NodeRewriter {

	/** True when the node is a tree the rewriter handles. */
	boolean isConcatTree(AbstractSignatureNode node, AbstractSignatureNode parent);

	/** The rewritten node (the node itself when nothing changes). */
	AbstractSignatureNode rewrite(AbstractSignatureNode node, AbstractSignatureNode parent);
}
