package DortaVio;

/**
 * A rule that rewrites a node of an expression tree, given its parent.
 */
public interface TreeRewriteRule {

	boolean matches(AbstractSignatureNode node, AbstractSignatureNode parent);

	AbstractSignatureNode rewrite(AbstractSignatureNode node, AbstractSignatureNode parent);
}
