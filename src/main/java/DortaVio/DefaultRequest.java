package DortaVio;

/**
 * The request the planner makes for a statement when its data source makes
 * none of its own.
 */
public class DefaultRequest extends QueryRequest {

	public DefaultRequest(DateRangeContext connection, QueryStatement statement) {
		super(connection == null ? null : connection.getConnection(), statement);
	}
}
