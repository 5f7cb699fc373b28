package DortaVio;

/**
 * Two conditions combined with AND or OR.
 */
public interface BinaryCondition {

	Condition getLeft();

	Condition getRight();

	LogicalOp getOperator();
}
