package DortaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the script operations that read the rows of a table from the REST service: it takes
 * the connection, the query and the settings from its context, loads the columns of the table,
 * and dispatches the request; the request operation pushes the items of the response to the
 * source as rows ({@link Operation#handleRow}), which writes its output rows to the row sink.
 */
public abstract class BaseRowSource implements Command, Operation
{
	protected QueryContext2 context;
	protected Connection2 connection;
	protected ParsedStatement query;
	/** The input of the operation; it is the input of the request too. */
	protected PropertyBag settings;
	protected String tableName;
	protected List<ColumnInfo2> columns = new ArrayList<ColumnInfo2>();
	protected RestRequest request = new RestRequest();
	/** How the request is sent and its response read. */
	protected RequestOptionsWriter writer;
	/** Where the output rows go (the context of the operation). */
	protected RowContext rowSink;
	/** The filters and page of a SELECT, or null for other requests. */
	protected QueryState queryState;
	/** The path of the items in the response. */
	protected String basePath = "/";
	protected String method = "GET";
	/** A query string added to the URL of the request. */
	protected String rawQuery;

	@Override
	public void execute(QueryContext2 context) throws SqlException
	{
		step(context);
		dispatch(request, settings, this, writer);
	}

	/** Prepares the source for a run in the context. */
	public void step(QueryContext2 context) throws SqlException
	{
		prepare(context);
	}

	/**
	 * Reads the context: the connection and query objects, the input (url and tablename), the
	 * columns of the table and, for a SELECT, its filters.
	 */
	public void prepare(QueryContext2 context) throws SqlException
	{
		this.context = context;
		Object conn = context.getObject("connection");
		if (conn == null)
			conn = context.getAttribute("connection");
		connection = (Connection2)conn;
		query = (ParsedStatement)context.getAttribute("query");
		settings = context.getSettings();
		tableName = query != null && query.getStatement() != null ? query.getStatement().getTableName() : settings.get("tablename");
		columns = new ArrayList<ColumnInfo2>();
		if (connection != null && !StringUtils.isNullOrEmpty(tableName))
		{
			for (ColumnInfo2 c : ColumnCatalog.load(connection, tableName).getColumns())
				columns.add(c);
		}
		queryState = query != null && query.getType() == StatementType.SELECT ? new QueryState(query, columns, settings) : null;
		request = new RestRequest();
		request.setUrl(settings.get("url"));
		writer = new RequestOptionsWriter();
		rowSink = context;
	}

	/** The name of the source: the table it reads. */
	public String getName()
	{
		return tableName;
	}

	/**
	 * Sends the request: the request operation runs with the settings, the URL of the request and
	 * what the writer holds as its input, and pushes the items of the response to the target.
	 */
	protected void dispatch(RestRequest request, PropertyBag settings, Operation target, RequestOptionsWriter writer) throws SqlException
	{
		PropertyBag input = context.createPropertyBag();
		if (settings != null)
			StringUtils.copyProperties(settings, input, false);
		if (writer != null)
		{
			writer.applyTo(input, request.getUrl());
		}
		else
		{
			request.applyTo(input);
		}
		context.execute(new QueryPageHandler(), input, target);
	}
}
