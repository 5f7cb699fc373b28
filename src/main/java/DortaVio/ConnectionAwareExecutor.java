package DortaVio;

/**
 * A stage of the data access chain that knows the connection it serves.
 */
public interface ConnectionAwareExecutor {

	DbConnection getConnection();
}
