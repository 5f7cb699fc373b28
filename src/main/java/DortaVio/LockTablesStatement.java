package DortaVio;

/**
 * LOCK TABLES: the remoting server answers OK and tells its listener. Holds the tables named and how.
 */
final class LockTablesStatement extends JoinVisitable
{
	private final java.util.List<String[]> locks = new java.util.ArrayList<String[]>();

	public LockTablesStatement(DialectSupport dialect)
	{
		super(dialect);
	}

	/**
	 * Adds a table and its lock ("READ", "WRITE").
	 */
	public void addLock(String table, String mode)
	{
		locks.add(new String[]{table, mode});
	}

	public java.util.List<String[]> getLocks()
	{
		return locks;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("LOCK TABLES");
		for (int i = 0; i < locks.size(); i++)
		{
			sb.append(i == 0 ? " " : ", ").append(locks.get(i)[0]).append(' ').append(locks.get(i)[1]);
		}
		return sb.toString();
	}
}
