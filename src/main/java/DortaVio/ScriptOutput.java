package DortaVio;

/**
 * The compiled <code>rsb:script</code> element of a script: its scope and the base path and
 * full name of the script it was loaded from.
 */
public class ScriptOutput extends ScopeEntry
{
	private String basePath = "";
	private String fullName = "";

	public ScriptOutput(ParserContext element)
	{
		super(element);
	}

	public String getBasePath()
	{
		return basePath;
	}

	public void setBasePath(String basePath)
	{
		this.basePath = basePath;
	}

	public String getFullName()
	{
		return fullName;
	}

	public void setFullName(String fullName)
	{
		this.fullName = fullName;
	}
}
