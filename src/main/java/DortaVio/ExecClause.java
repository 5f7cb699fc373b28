package DortaVio;

/**
 * EXEC/EXECUTE of a stored procedure: the procedure name and its argument texts.
 */
final class ExecClause extends JoinVisitable
{
	private final String procedure;
	private final java.util.List<String> arguments = new java.util.ArrayList<String>();

	public ExecClause(DialectSupport dialect, String procedure)
	{
		super(dialect);
		this.procedure = procedure;
		this.type = StatementType.EXEC;
	}

	public String getProcedure()
	{
		return procedure;
	}

	public void addArgument(String argument)
	{
		arguments.add(argument);
	}

	public java.util.List<String> getArguments()
	{
		return arguments;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("EXEC ").append(procedure);
		for (int i = 0; i < arguments.size(); i++)
		{
			sb.append(i == 0 ? " " : ", ").append(arguments.get(i));
		}
		return sb.toString();
	}
}
