package DortaVio;

/**
 * Base of the operations that run from fields set before (context, session):
 * {@link #execute(QueryContext2)} keeps the context, lets a {@link ContextConsumer} take what it
 * needs from it, and calls {@link #execute()}.
 */
public abstract class OperationBase implements Command
{
	protected QueryContext2 context;
	protected ServiceContext session;

	@Override
	public void execute(QueryContext2 context) throws SqlException
	{
		this.context = context;
		if (this instanceof ContextConsumer)
			((ContextConsumer)this).attachContext(context);
		execute();
	}

	/** Runs the operation in the context set before. */
	public abstract void execute() throws SqlException;

	public QueryContext2 getContext()
	{
		return context;
	}

	public void setContext(QueryContext2 context)
	{
		this.context = context;
	}

	/** The run the operation belongs to. */
	public ServiceContext getSession()
	{
		return session;
	}

	public void setSession(ServiceContext session)
	{
		this.session = session;
	}
}
