package DortaVio;

/**
 * A row of named values made by the server (a row of SHOW COLUMNS).
 */
final class BasicResultRow extends ResultRow
{
	public BasicResultRow()
	{
		super();
	}
}
