package DortaVio;

/**
 * The names a keyword of the script language is written with (for example
 * <code>throw</code>, <code>rsb:throw</code>, <code>api:throw</code>, <code>arc:throw</code>).
 */
public class KeywordDefinition
{
	private final String[] names;

	public KeywordDefinition(String... names)
	{
		this.names = names;
	}

	public String[] getNames()
	{
		return names;
	}

	/** Whether a tag is one of the names of the keyword (case-insensitive). */
	public boolean matches(String tag)
	{
		if (tag == null)
			return false;
		for (String n : names)
			if (n.equalsIgnoreCase(tag))
				return true;
		return false;
	}

	/**
	 * Returns the name the node is written with.
	 *
	 * @throws LocatedException if the node is not this keyword.
	 */
	public String resolveName(ParserContext node) throws LocatedException
	{
		String tag = node.getTag();
		for (String n : names)
			if (n.equalsIgnoreCase(tag))
				return n;
		throw new LocatedException(names[0], "Unexpected element " + node.getDisplayName() + ", expected " + names[0] + ".", node);
	}

	public String nameFor(ParserContext node) throws LocatedException
	{
		return resolveName(node);
	}

	public String parse(ParserContext node) throws LocatedException
	{
		return resolveName(node);
	}
}
