package DortaVio;

/**
 * The marker of the connections that run statements of their own (the base of
 * {@link ProcedureCapable}).
 */
public interface StatementProvider {
}
