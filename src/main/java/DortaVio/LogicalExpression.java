package DortaVio;

/**
 * Two conditions combined with AND or OR.
 */
public interface LogicalExpression {

	AbstractSignatureNode getLeft();

	AbstractSignatureNode getRight();
}
