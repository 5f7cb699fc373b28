package DortaVio;

/**
 * Base of the function resolvers that a provider adds to the engine (the
 * FunctionResolverExtension setting): it tells which function calls it takes and gives their
 * definitions.
 */
public abstract class ContextAwareHandler implements FunctionResolver {

    /**
     * Creates the definition of a function call, or null when the handler has none.
     */
    public abstract FunctionDef createObject(ColumnSpec2 spec) throws Exception;

    /**
     * Gives the definition of a function that the engine doesn't know, or null.
     *
     * @param text the name of the function.
     * @param position its position in the statement.
     * @param message the error the engine would report.
     */
    public abstract FunctionDef createError(String text, int position, String message);

    /**
     * Prepares a function definition before it is used.
     */
    public abstract void process(FunctionDef function) throws Exception;

    /**
     * Whether the handler takes a function call of the given table.
     */
    public abstract boolean matches(TableRef2 sourceSpec, ColumnSpec2 item);
}
