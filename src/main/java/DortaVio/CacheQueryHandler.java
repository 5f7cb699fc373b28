package DortaVio;

import java.util.List;

/**
 * A batch of statements that gives back the rows its inserts generated (the generated keys).
 */
public interface CacheQueryHandler {

	/** The generated rows of the batch, or null. */
	List<ResultRow> getColumns();
}
