package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the script operations that change data through the REST service: it takes the
 * connection, the statement and the settings from its context, sends one request with the
 * HTTP client (the request operation) and receives the items of the response as events.
 */
public abstract class BaseOperation implements Command, Operation
{
	protected QueryContext2 context;
	protected Connection2 connection;
	/** The statement the operation runs for (an empty one when it is run without a query). */
	protected QueryStatement statement;
	/** The input of the operation; it is the input of the request too. */
	protected PropertyBag settings;
	/** The operation that sends the HTTP request and pushes the items of the response. */
	protected RequestHandler httpClient;
	protected RestRequest request = new RestRequest();
	protected String url;
	/** The path of the items in the response. */
	protected String path;
	protected String httpMethod;
	/** The rows that the update returns. */
	protected List<PropertyBag> results = new ArrayList<PropertyBag>();
	protected UpdateOutput output;

	@Override
	public void execute(QueryContext2 context) throws SqlException
	{
		prepare(context);
		run();
	}

	/** Takes the context of the operation (see {@link #configure}). */
	public void prepare(QueryContext2 context) throws SqlException
	{
		configure(context);
	}

	/**
	 * Reads the context: the connection and query objects, the input (url, requesttype and
	 * repeatelementxpath give the request), and sets up the HTTP client and the output.
	 */
	public void configure(QueryContext2 context) throws SqlException
	{
		this.context = context;
		Object conn = context.getObject("connection");
		if (conn == null)
			conn = context.getAttribute("connection");
		connection = (Connection2)conn;
		ParsedStatement query = (ParsedStatement)context.getAttribute("query");
		if (query == null)
			query = new ParsedStatement("", null, StatementType.UNKNOWN);
		statement = new QueryStatement(query, QueryStatement.KIND_SQL);
		settings = context.getSettings();
		url = settings.get("url");
		httpMethod = StringUtils.coalesce(settings.get("requesttype"), "GET");
		path = StringUtils.coalesce(settings.get("repeatelementxpath"), "/");
		httpClient = new QueryPageHandler();
		output = new UpdateOutput(context);
		results.clear();
	}

	/** Runs the operation and, when it has a URL, sends its request. */
	public void run() throws SqlException
	{
		executeCore();
		if (httpClient != null && !StringUtils.isNullOrEmpty(url))
		{
			request.setUrl(url);
			request.setPath(path);
			request.setMethod(httpMethod);
			send(httpClient, settings, this, request);
		}
	}

	/** Builds the request of the operation (url, path, method and the settings it sends). */
	public abstract void executeCore() throws SqlException;

	/** Runs the operation on a table described by the engine. */
	public void process(TableDefinition table) throws SqlException
	{
		executeCore();
	}

	/** Handles an item of the response: keeps it as a result row. */
	public void handleEvent(PropertyBag row) throws SqlException
	{
		results.add(row);
	}

	/** An item of the response arrived. */
	public void onEvent(PropertyBag row) throws SqlException
	{
		handleEvent(row);
	}

	/** An item of the response that is not kept: it counts as one affected record. */
	public void ignoreEvent(PropertyBag row) throws SqlException
	{
		output.increment();
	}

	/** The items the request operation pushes are the events of the update. */
	@Override
	public void handleRow(PropertyBag row) throws SqlException
	{
		onEvent(row);
	}

	/** The SQL text of the statement, or null. */
	public String getStatement()
	{
		return statement == null ? null : statement.getSql();
	}

	/**
	 * Sends a request: the request operation runs with the settings and the url, method and
	 * item path of the request as its input, and pushes the items of the response to the target.
	 */
	protected void send(RequestHandler client, PropertyBag settings, Operation target, RestRequest request) throws SqlException
	{
		PropertyBag input = context.createPropertyBag();
		if (settings != null)
			StringUtils.copyProperties(settings, input, false);
		request.applyTo(input);
		context.execute(client, input, target);
	}
}
