package DortaVio;

/**
 * ProcedureCapable provides mechanism to identify connections supporting
 * stored procedure calls.
 */
public interface ProcedureCapable extends StatementProvider {
}
