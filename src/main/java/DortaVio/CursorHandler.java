package DortaVio;

/**
 * The phase of a statement that opens its pipeline: the planner builds the
 * stages of the query, and they open with the push-down context of the
 * planning phase.
 */
public class CursorHandler implements ExecutableStatement.Handler<ConnectionContext> {

	protected final ConnectionContext connection;
	protected final QueryPlanner planner;
	protected final PushdownContext pushdown;
	private ProcessingContext context;

	public CursorHandler(ConnectionContext connection, QueryPlanner planner, PushdownContext pushdown) {
		this.connection = connection;
		this.planner = planner;
		this.pushdown = pushdown;
	}

	@Override
	public void handle(ExecutableStatement<ConnectionContext> statement) throws Exception {
		Clause query = statement.getClause();
		ProcessingContext stage = createStage(query);
		prepare(stage, query);
		stage.open(pushdown, 0, null);
		this.context = stage;
	}

	/** The stage that gives the rows of the statement: the planner's stage of its table. */
	protected ProcessingContext createStage(Clause query) throws Exception {
		return planner.execute(query, query == null ? null : query.getTable(), JoinType.NONE);
	}

	/** Sets up a stage before it opens (nothing for statements that change rows). */
	protected void prepare(ProcessingContext stage, Clause query) throws Exception {
	}

	/** The opened pipeline. */
	public ProcessingContext getContext() {
		return context;
	}
}
