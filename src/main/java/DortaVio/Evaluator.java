package DortaVio;

/**
 * Works out how a statement splits between the data source and the engine:
 * what the source evaluates and what is left to the planner.
 */
public interface Evaluator {

	ClauseVisitor evaluate(QueryStatement statement) throws Exception;
}
