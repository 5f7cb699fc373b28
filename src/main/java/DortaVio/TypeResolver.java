package DortaVio;

/**
 * What the engine knows of an expression node: its type, its function,
 * whether it is constant, and its value.
 */
public interface TypeResolver {

	/** True when the node has the same value for every row. */
	boolean isConstant();

	/** The function a function call stands for. */
	FunctionDef getFunction(QueryContext context) throws Exception;

	/** The value of the node for a row (null for a constant). */
	Object evaluate(QueryContext context, RowBuilder row) throws Exception;

	/** The type of the node's value. */
	TypeDescriptor getType(QueryContext context) throws Exception;
}
