package DortaVio;

/**
 * A request for a statement the planner derived from another request: it
 * runs on the same connection, and closing it closes nothing of the
 * original.
 */
public class WrappedRequest extends QueryRequest {

	private final QueryRequest original;

	public WrappedRequest(QueryRequest original, QueryStatement statement) {
		super(original == null ? null : original.getConnection(), statement);
		this.original = original;
	}

	/** The request this one was derived from. */
	public QueryRequest getOriginal() {
		return original;
	}
}
