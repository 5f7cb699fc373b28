package DortaVio;

import java.util.List;

/**
 * A query that runs once and gives the rows it read.
 */
public interface ExecutableQuery {

	void execute() throws Exception;

	List<ResultRow> getResults() throws Exception;
}
