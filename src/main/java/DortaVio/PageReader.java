package DortaVio;

import java.util.List;

/**
 * Reads the rows of a query page by page.
 */
public interface PageReader {

	/** The rows of the next page, or null when there are no more. */
	List<ResultRow> readPage() throws Exception;
}
