package DortaVio;

/**
 * The context a statement executes in, handed to the statement by the
 * cursor that runs it.
 */
public interface StatementContext {
}
