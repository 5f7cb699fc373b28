package DortaVio;

/**
 * Two tables joined, as a node of a FROM tree.
 */
public interface JoinNode {

	AbstractSignatureNode getLeft();

	AbstractSignatureNode getRight();
}
