package DortaVio;

/**
 * Gives the definitions of the functions that statements call: the functions it knows, and those it
 * takes for the engine when the engine does not know them.
 */
public interface FunctionResolver {

	/** The definition of a function call, or null when the resolver has none. */
	FunctionDef createObject(ColumnSpec2 spec) throws Exception;

	/** The definition of a function the engine does not know, or null. */
	FunctionDef createError(String text, int position, String message);

	/** Prepares a function definition before it is used. */
	void process(FunctionDef function) throws Exception;

	/** Whether the resolver takes a function call of the given table. */
	boolean matches(TableRef2 sourceSpec, ColumnSpec2 item);
}
