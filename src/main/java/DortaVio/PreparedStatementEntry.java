package DortaVio;

/**
 * A prepared statement of a client: its id, its name, the statement, the description of its
 * parameters and result columns, the parameter values bound, the types the client gave them and
 * the data sent for them in pieces.
 */
final class PreparedStatementEntry
{
	public final long id;
	public final String name;
	public StatementWrapper statement;
	public ColumnMetadata[] parameters = new ColumnMetadata[0];
	public ColumnMetadata[] columns = new ColumnMetadata[0];
	public Object[] parameterValues = new Object[0];
	public Object[] parameterData = new Object[0];
	public int[] parameterTypes = new int[0];

	public PreparedStatementEntry(long id, String name)
	{
		this.id = id;
		this.name = name;
	}

	/**
	 * Sizes the parameter arrays after the parameters are known.
	 */
	public void resetParameters()
	{
		parameterValues = new Object[parameters.length];
		parameterData = new Object[parameters.length];
		if (parameterTypes.length != parameters.length)
		{
			parameterTypes = new int[parameters.length];
		}
	}
}
