package DortaVio;

/**
 * Supplies the function of an aggregate column and the type of its result.
 */
public interface AggregateProvider {

	/** The type of the aggregate's result for the argument columns of the context. */
	TypeDescriptor resolveType(QueryContext context) throws Exception;

	/** The aggregate function. */
	FunctionDef getFunction(QueryContext context) throws Exception;
}
