package DortaVio;

/**
 * A scope of a parsed script: an element whose children run in order
 * (<code>rsb:script</code>, and the nested <code>rsb:script method="..."</code> blocks).
 */
public class ScopeEntry
{
	protected final ParserContext element;

	public ScopeEntry(ParserContext element)
	{
		this.element = element;
	}

	public ParserContext getElement()
	{
		return element;
	}

	/**
	 * The script the scope belongs to (its {@link ScriptFile#name} names the service of a script);
	 * a script without a name for a scope of an element not read from a script.
	 */
	public ScriptFile getInfo()
	{
		return element.source != null ? element.source : new ScriptFile(null);
	}

	/**
	 * Whether the scope runs for a method: a scope without a <code>method</code> attribute runs
	 * for every method, else the method must be in its comma-separated list.
	 */
	public boolean appliesTo(String method)
	{
		String methods = element.getAttribute("method");
		if (StringUtils.isNullOrEmpty(methods))
			return true;
		for (String m : methods.split(","))
			if (m.trim().equalsIgnoreCase(method))
				return true;
		return false;
	}
}
