package DortaVio;

import java.sql.SQLWarning;

/**
 * A stage of the data access chain that keeps the warnings of the statements it ran, for
 * Statement.getWarnings.
 */
public interface WarningSource {

	/** The warnings kept, chained, or null. */
	SQLWarning getWarnings();

	void clearWarnings();
}
