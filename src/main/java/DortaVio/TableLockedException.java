package DortaVio;

/**
 * Signals that a cache table is locked by another replication.
 */
public class TableLockedException extends SqlException
{
	public TableLockedException(String code, String message)
	{
		super(code, message);
	}
}
