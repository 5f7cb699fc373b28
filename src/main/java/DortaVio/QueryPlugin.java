package DortaVio;

/**
 * Makes the statement being run available to the scripts of a run: the parsed query, its
 * parameters and the statement behavior (objects <code>query</code>, <code>parameters</code>
 * and <code>behavior</code>).
 */
public class QueryPlugin implements EnginePlugin
{
	private final ParsedStatement query;
	private final Object parameters;
	private final int behavior;

	public QueryPlugin(ParsedStatement query, Object parameters, int behavior)
	{
		this.query = query;
		this.parameters = parameters;
		this.behavior = behavior;
	}

	@Override
	public void install(ServiceContext context)
	{
		context.put("query", query);
		context.put("parameters", parameters);
		context.put("behavior", Integer.valueOf(behavior));
	}
}
