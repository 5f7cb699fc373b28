package DortaVio;

/**
 * A command result that writes its content to the output of a connection context.
 */
abstract class BaseTask implements CommandResult
{
	protected final ConnectionContext context;

	protected BaseTask(ConnectionContext context)
	{
		this.context = context;
	}

	/**
	 * Writes the content; tasks that write in another way override {@link #execute}.
	 */
	@Override
	public void execute() throws RuntimeException
	{
		writeContent();
	}

	/**
	 * Writes the content of the task.
	 */
	public void writeContent() throws RuntimeException
	{
		throw new IllegalStateException(Messages.format("{0} has no content to write.", new Object[]{getClass().getSimpleName()}));
	}

	/**
	 * The bytes the task writes; -1 when unknown.
	 */
	public long getSize()
	{
		return -1;
	}

	public long getLength()
	{
		return getSize();
	}

	@Override
	public long getCount()
	{
		return -1;
	}
}
