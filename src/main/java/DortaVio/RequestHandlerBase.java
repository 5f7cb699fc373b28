package DortaVio;

/**
 * Base of the handlers of the requests to the REST service: a {@link RequestHandler} whose
 * subclasses read the settings of the request from {@link #settings}, the context it runs in.
 */
public class RequestHandlerBase extends RequestHandler {
	/** The context of the request (the same as {@link #context}). */
	protected QueryContext2 settings;

	public RequestHandlerBase() {
		super();
	}

	@Override
	public void execute(QueryContext2 context) throws SqlException {
		this.settings = context;
		super.execute(context);
	}

	@Override
	public void execute() throws SqlException {
		this.settings = this.context;
		super.execute();
	}
}
