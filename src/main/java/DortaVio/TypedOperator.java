package DortaVio;

/**
 * An operation of a statement with its operator type (for example the
 * DELETE action of MERGE).
 */
public class TypedOperator implements Node {

	private final OperatorType operator;

	public TypedOperator(OperatorType operator) {
		this.operator = operator;
	}

	public OperatorType getOperator() {
		return operator;
	}

	@Override
	public Object clone() {
		return new TypedOperator(operator);
	}

	@Override
	public String toString() {
		return operator.name();
	}
}
