package DortaVio;

import java.util.List;

/**
 * The rows a query stage has produced.
 */
public interface QueryIterator {

	List<CellRow> getRows();
}
