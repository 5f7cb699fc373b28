package DortaVio;

/**
 * A rule that rewrites a node of an expression, given the node it is
 * compared or combined with.
 */
public interface Rule {

	boolean matches(AbstractSignatureNode left, AbstractSignatureNode right);

	AbstractSignatureNode apply(AbstractSignatureNode left, AbstractSignatureNode right);
}
