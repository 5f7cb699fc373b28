package DortaVio;

/**
 * An UPDATE (or other change of rows) ready to run for a connection: its
 * query selects the rows it changes.
 */
public class UpdateExecutor implements ExecutableStatement<ConnectionContext> {

	private final ConnectionContext connection;
	private final QueryPlanner planner;
	private final QueryBuilder query;
	private final Object options;
	private final StatementContext context;

	public UpdateExecutor(ConnectionContext connection, QueryPlanner planner, QueryBuilder query, Object options,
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
		return query;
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
