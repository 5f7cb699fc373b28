package DortaVio;

import java.text.MessageFormat;

/**
 * Base of a pipe of XML processors: the object it belongs to, its debug dump, and message
 * formatting.
 */
public abstract class PipeBase
{
	private Object parent;
	private final StringBuilder dump = new StringBuilder();

	/** Sets up the pipe (called by the constructors of the pipes). */
	protected void initialize()
	{
		dump.setLength(0);
	}

	/** The object the pipe belongs to (its debug dump goes there), or null. */
	public Object getParent()
	{
		return parent;
	}

	public void setParent(Object parent)
	{
		this.parent = parent;
	}

	/** Removes the processors of the pipe. */
	public abstract void clear();

	/** Formats a message with {0}, {1}... placeholders. */
	protected String format(String pattern, Object... args)
	{
		return MessageFormat.format(pattern.replace("'", "''"), args);
	}

	public void appendDump(String text)
	{
		dump.append(text).append('\n');
	}

	public String getDump()
	{
		return dump.toString();
	}
}
