package DortaVio;

/**
 * A comparison of two operands.
 */
public interface ComparisonExpression {

	AbstractSignatureNode getLeftOperand();

	AbstractSignatureNode getRightOperand();
}
