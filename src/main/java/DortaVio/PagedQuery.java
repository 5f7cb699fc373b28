package DortaVio;

import java.util.Hashtable;

/**
 * One call of a table's script for a page of rows: the request and statement it answers, the
 * parameters bound to the statement, the object the script reads (a table or schema name), the
 * options and kind of the request, the kind of call, and the inputs of the script.
 */
public class PagedQuery {
	private final QueryRequest request;
	private final QueryStatement statement;
	private final ColumnList2 parameters;
	private final int options;
	private final Object requestObject;
	private final int requestType;
	private final CallType callType;
	private final Hashtable params;

	public PagedQuery(QueryRequest request, QueryStatement statement, ColumnList2 parameters, int options,
			Object requestObject, int requestType, CallType callType, Hashtable params) {
		this.request = request;
		this.statement = statement;
		this.parameters = parameters;
		this.options = options;
		this.requestObject = requestObject;
		this.requestType = requestType;
		this.callType = callType;
		this.params = params == null ? new Hashtable() : params;
	}

	/** A call of the script of an object with inputs, outside of any statement. */
	public static PagedQuery create(String objectName, Hashtable params) {
		return new PagedQuery(null, null, null, 0, objectName, 0, null, params);
	}

	public QueryRequest getRequest() {
		return this.request;
	}

	public QueryStatement getStatement() {
		return this.statement;
	}

	public QueryStatement getQueryStatement() {
		return this.statement;
	}

	/** The SQL text of the statement, or the object name when there is no statement. */
	public String getStatementText() {
		if (this.statement == null) {
			return this.requestObject == null ? "" : this.requestObject.toString();
		}
		return this.statement.getParsed().getSql();
	}

	/** The parameters bound to the statement. */
	public ColumnList2 getParameters() {
		return this.parameters;
	}

	public ColumnList2 getColumns() {
		return this.parameters;
	}

	public int getOptions() {
		return this.options;
	}

	/** The options that steer the script. */
	public int getBehavior() {
		return this.options;
	}

	public Object getRequestObject() {
		return this.requestObject;
	}

	public int getRequestType() {
		return this.requestType;
	}

	/** The HTTP method of the call (0 GET), which is the kind of request. */
	public int getMethod() {
		return this.requestType;
	}

	public CallType getCallType() {
		return this.callType;
	}

	/** The inputs of the script. */
	public Hashtable getParams() {
		return this.params;
	}

	/** A copy of the inputs, to which the script's settings are added. */
	public Hashtable getConfig() {
		return new Hashtable(this.params);
	}
}
