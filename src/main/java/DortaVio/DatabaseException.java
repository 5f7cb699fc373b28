package DortaVio;

import java.sql.SQLException;

/**
 * The SQLException of a database dialect that cannot load its driver or open a connection.
 */
public class DatabaseException extends SQLException
{
	public DatabaseException(String message)
	{
		super(message);
	}
}
