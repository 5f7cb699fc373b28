package DortaVio;

/**
 * An operation of the script engine, run by <code>rsb:call</code> and <code>rsb:push</code>
 * (<code>op="..."</code>). It reads its inputs from the context and pushes its output items to it.
 */
public interface Command
{
	/** Runs the operation. */
	void execute(QueryContext2 context) throws SqlException;

	/**
	 * The descriptor of the operation: an <code>rsb:info</code> element with its title,
	 * inputs and outputs.
	 */
	default String getInfo()
	{
		return "<rsb:info title=\"" + getClass().getSimpleName() + "\"></rsb:info>";
	}
}
