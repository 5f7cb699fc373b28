package DortaVio;

import java.util.List;

/**
 * The context the WHERE builder runs in for a query: the evaluation
 * context of its connection, and the evaluator that works out what the
 * data source runs.
 */
public class ExecContext extends EvalContext implements Evaluator {

	public ExecContext(Connection2 connection, List<TableRef2> tables, ValueReader statement, Options options) {
		super(connection, tables, statement, options);
	}

	/** Analyzes the statement against the capabilities of the connection. */
	@Override
	public ClauseVisitor evaluate(QueryStatement statement) throws Exception {
		SqlPushdownAnalyzer analyzer = new SqlPushdownAnalyzer();
		analyzer.setConnection(getConnection());
		return analyzer.analyzeQuery(statement);
	}
}
