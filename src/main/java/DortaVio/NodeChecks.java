package DortaVio;

/**
 * Checks of the structure of a parsed script.
 */
public class NodeChecks
{
	private NodeChecks()
	{
	}

	/**
	 * Checks that a keyword has the parent element it needs.
	 *
	 * @throws LocatedException when the parent is missing.
	 */
	public static void checkNotNull(ParserContext parent) throws LocatedException
	{
		if (parent == null)
			throw new LocatedException("rsb:ParseError", "The keyword must be placed inside another element.", null);
	}
}
