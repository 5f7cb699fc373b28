package DortaVio;

import java.util.List;

/**
 * A command of a data source that runs and gives the rows it produced.
 */
public interface DataCommand {

	void execute() throws Exception;

	List<PropertyBag> getResults() throws Exception;
}
