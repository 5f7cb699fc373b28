package DortaVio;

/**
 * An operand of an expression of the engine's function evaluator: it gives its value for a row
 * and the type of that value.
 */
interface ExpressionOperand {

	/** The value of the operand for a row (row null when there is none, e.g. for an operator or a constant). */
	Object evaluate(QueryContext context, RowBuilder row) throws Exception;

	/** The type of the operand's value. */
	TypeDescriptor resolveResult(QueryContext context) throws Exception;
}
