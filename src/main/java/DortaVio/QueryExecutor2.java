package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one request of a query for a connection, either an entry source (which registers the
 * entries it reads) or an executable query (which returns its rows), and keeps the errors and
 * the results.
 */
public class QueryExecutor2 {
	private final Connection2 connection;
	private final EntrySource source;
	private final ExecutableQuery query;
	private final List<Exception> errors = new ArrayList<Exception>();

	public QueryExecutor2(Connection2 connection, EntrySource source) {
		this.connection = connection;
		this.source = source;
		this.query = null;
	}

	public QueryExecutor2(Connection2 connection, ExecutableQuery query) {
		this.connection = connection;
		this.source = null;
		this.query = query;
	}

	/** Runs the request; an error is kept in {@link #getErrors()} instead of being thrown. */
	public void run() {
		try {
			execute();
		} catch (Exception e) {
			errors.add(e);
			if (connection != null && connection.getLogWriter() != null) {
				connection.getLogWriter().log(3, "EXEC", e);
			}
		}
	}

	/** Runs the request and throws its error. */
	public void execute() throws Exception {
		if (source != null) {
			source.register();
		} else {
			query.execute();
		}
	}

	/** The errors of {@link #run()}. */
	public List getErrors() {
		return errors;
	}

	/** The entries or rows of the request. */
	public List getResults() throws Exception {
		return source != null ? source.getEntries() : query.getResults();
	}
}
