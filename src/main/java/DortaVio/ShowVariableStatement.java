package DortaVio;

/**
 * SELECT of one system variable (@@scope.name): the scope (GLOBAL or SESSION) and the name.
 */
final class ShowVariableStatement extends JoinVisitable
{
	private final String scope;
	private final String name;

	public ShowVariableStatement(DialectSupport dialect, String scope, String name)
	{
		super(dialect);
		this.scope = scope;
		this.name = name;
	}

	public String getScope()
	{
		return scope;
	}

	public String getName()
	{
		return name;
	}

	@Override
	public String toString()
	{
		return "SELECT @@" + (StringUtils.isNullOrEmpty(scope) ? "" : scope.toLowerCase() + ".") + name;
	}
}
