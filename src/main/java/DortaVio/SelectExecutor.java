package DortaVio;

/**
 * A SELECT ready to run for a connection.
 */
public class SelectExecutor implements ExecutableStatement<ConnectionContext> {

	private final ConnectionContext connection;
	private final QueryPlanner planner;
	private final QueryExpression query;
	private final Object options;
	private final StatementContext context;

	public SelectExecutor(ConnectionContext connection, QueryPlanner planner, QueryExpression query, Object options,
			StatementContext context) {
		this.connection = connection;
		this.planner = planner;
		this.query = query;
		this.options = options;
		this.context = context;
	}

	@Override
	public void process(Handler<ConnectionContext> handler) throws Exception {
		handler.handle(this);
	}

	@Override
	public Clause getClause() {
		return (Clause) (Object) query;
	}

	@Override
	public ConnectionContext getConnection() {
		return connection;
	}

	@Override
	public StatementContext getContext() {
		return context;
	}

	public QueryPlanner getPlanner() {
		return planner;
	}

	public Object getOptions() {
		return options;
	}
}
