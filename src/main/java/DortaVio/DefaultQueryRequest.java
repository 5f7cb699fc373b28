package DortaVio;

/**
 * The request a stage of the data access chain makes for a statement when no stage before it made one.
 */
public class DefaultQueryRequest extends QueryRequest {

	public DefaultQueryRequest(DbConnection connection, QueryStatement statement) {
		super(connection instanceof Connection2 ? (Connection2) connection : null, statement);
	}
}
