package DortaVio;

/**
 * A statement a connection asks a metadata reader to run: the statement, and the command made of
 * its parsed form that executors receive. Closing it lets the reader release what it holds for it.
 */
public class QueryRequest {
	private final Connection2 connection;
	private final QueryStatement statement;
	private CommandRequest command;
	private boolean closed;

	public QueryRequest(Connection2 connection, QueryStatement statement) {
		this.connection = connection;
		this.statement = statement;
	}

	public Connection2 getConnection() {
		return this.connection;
	}

	public QueryStatement getStatement() {
		return this.statement;
	}

	public QueryStatement getQuery() {
		return this.statement;
	}

	/** The command of the parsed statement, made when first asked for. */
	public CommandRequest getCommand() {
		if (this.command == null) {
			this.command = new CommandRequest(this.statement.getParsed(), 1);
		}
		return this.command;
	}

	public boolean isClosed() {
		return this.closed;
	}

	public void close() throws Exception {
		this.closed = true;
		this.command = null;
	}
}
