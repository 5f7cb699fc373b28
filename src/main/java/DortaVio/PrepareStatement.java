package DortaVio;

/**
 * PREPARE name FROM 'text': holds the statement name and its SQL text.
 */
final class PrepareStatement extends JoinVisitable
{
	private final String name;
	private final String text;

	public PrepareStatement(DialectSupport dialect, String name, String text)
	{
		super(dialect);
		this.name = name;
		this.text = text;
	}

	public String getName()
	{
		return name;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public String toString()
	{
		return "PREPARE " + name + " FROM '" + StringUtils.replace(text, "'", "''") + "'";
	}
}
