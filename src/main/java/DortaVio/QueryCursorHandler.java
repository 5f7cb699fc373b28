package DortaVio;

/**
 * Opens the pipeline of a SELECT: the engine evaluates the query over the rows
 * of its tables ({@link EngineStage}); the stages get the query's row limit and
 * offset, and the page size of the planner.
 */
public class QueryCursorHandler extends CursorHandler {

	public QueryCursorHandler(ConnectionContext connection, QueryPlanner planner, PushdownContext pushdown) {
		super(connection, planner, pushdown);
	}

	@Override
	protected ProcessingContext createStage(Clause query) throws Exception {
		if (query == null || query.getFrom() == null)
			return super.createStage(query);
		return new EngineStage(connection, planner, query);
	}

	@Override
	protected void prepare(ProcessingContext stage, Clause query) throws Exception {
		int limit = query != null && query.getLimit() > 0 ? query.getLimit() : Integer.MAX_VALUE;
		int offset = query != null ? query.getOffset() : -1;
		int pageSize = planner.getPageConfig().getPageSize();
		stage.setLimits(offset, offset, Math.max(limit, 10), pageSize);
	}
}
