package DortaVio;

/**
 * An operand of an operator, with the name it is given (none for unnamed
 * operands).
 */
class OperandNode {

	protected String name;

	public String getName() {
		return name;
	}

	public boolean isNamed() {
		return name != null;
	}
}
