package DortaVio;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The result of looking at a query for what a data source can run itself: how much of it (the
 * status), the statement, the items and clauses found, properties of the analysis, and the
 * elements the source cannot run.
 */
public interface ClauseVisitor {

	/** How much of the query the source can run. */
	ClauseStatus getStatus();

	/** The statement looked at. */
	QueryStatement getStatement();

	/** The items of the query found. */
	List<Object> getItems();

	/** Properties of the analysis. */
	Hashtable<Object, Object> getProperties();

	/** The parts of the query by clause. */
	Hashtable<ClauseType, List<Object>> getClauses();

	/** The elements of the query the source cannot run (none unless the analysis says so). */
	default List<Object> getUnsupported() {
		return new ArrayList<Object>();
	}
}
